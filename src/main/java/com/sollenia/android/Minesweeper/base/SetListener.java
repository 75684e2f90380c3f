/*
 * Receives the changed keys as one untyped Set per call.
 */
package com.sollenia.android.Minesweeper.base;

import java.util.Set;

/**
 * Told which config keys changed.
 */
public interface SetListener {
	void onSetChanged(Set keys);
}
