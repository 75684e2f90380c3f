/*
 * Handles a flag download result. A bitmap is cached under the request key, the key's pending
 * entry is removed and every registered listener is notified. A null bitmap starts the download
 * again while fewer than three attempts are recorded.
 */
package com.sollenia.android.Minesweeper.base;

import android.graphics.Bitmap;

import java.util.Set;

class ImageLoadRunnable implements Runnable {
	final FlagDownloadTask request;
	final Bitmap bitmap;
	
	ImageLoadRunnable(FlagDownloadTask request, Bitmap bitmap) {
		this.request = request;
		this.bitmap = bitmap;
	}

	public void run() {
		if (bitmap != null) {
			FlagCache.flagCache.put(request.key, bitmap);
			FlagCache.pendingCounts.remove(request.key);
			
			for (ImageLoadListener l : (Set<ImageLoadListener>) FlagCache.listeners)
				l.onImageLoaded();
		} else {
			int attemptsCount = FlagCache.pendingCounts.get(request.key);
			if (attemptsCount < 3)
				FlagCache.startDownload(request.key);
		}
	}
}
