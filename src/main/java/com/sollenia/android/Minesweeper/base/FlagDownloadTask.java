/*
 * Runs on the thread FlagCache starts, looks up the bundled flag drawable for its code, and posts
 * the result to FlagCache.handler.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Locale;

/**
 * Loads one flag, the bundled drawable flag_<code>, on a worker thread and hands the bitmap, or
 * null, to the main thread.
 */
class FlagDownloadTask implements Runnable {
	final String key;

	FlagDownloadTask(String key) {
		this.key = key;
	}

	public void run() {
		Resources resources = FlagCache.context.getResources();
		// Locale.US keeps the lower-casing independent of the device locale. A name with no
		// matching resource gives id 0, which yields a null bitmap.
		int id = resources.getIdentifier("flag_" + key.toLowerCase(Locale.US), "drawable",
				FlagCache.context.getPackageName());
		Bitmap bitmap = id != 0 ? BitmapFactory.decodeResource(resources, id) : null;
		FlagCache.handler.post(new ImageLoadRunnable(this, bitmap));
	}
}
