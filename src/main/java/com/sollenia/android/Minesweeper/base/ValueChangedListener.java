/*
 * Takes no arguments, so implementations read the new value from the ExtSeekBar.
 */
package com.sollenia.android.Minesweeper.base;

/**
 * Called by ExtSeekBar each time its value changes.
 */
public interface ValueChangedListener {
	void onValueChanged();
}
