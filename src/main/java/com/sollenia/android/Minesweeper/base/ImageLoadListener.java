/*
 * Callback run after a downloaded flag image is stored in FlagCache.
 */
package com.sollenia.android.Minesweeper.base;

public interface ImageLoadListener {
	void onImageLoaded();
}
