/*
 * Keeps each loaded flag bitmap in a static map keyed by country code and counts the attempts for
 * codes still loading. requestFlag starts one FlagDownloadTask thread per code that is neither
 * cached nor pending. The task posts its result back through the main-looper handler, so init must
 * run before the first request, because the task reads both context and handler.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Country flags by code, loaded once each off the main thread. Listeners hear of each flag that
 * arrives.
 */
public class FlagCache {

	static Map<String, Bitmap> flagCache = new HashMap<String, Bitmap>();
	/** Codes still loading, with the attempts made so far. */
	static Map<String, Integer> pendingCounts = new HashMap<String, Integer>();
	static Set listeners = new HashSet();
	static Context context;
	static Handler handler;

	public static boolean isReady() {
		return context != null;
	}

	public static void init(Context context) {
		// The application context is kept rather than the caller's, so this static field does not
		// hold on to an activity.
		FlagCache.context = context.getApplicationContext();
		handler = new Handler(Looper.getMainLooper());
	}

	public static void addListener(ImageLoadListener listener) {
		listeners.add(listener);
	}

	public static void clearListeners() {
		listeners.clear();
	}

	/**
	 * Starts loading a flag that is neither cached nor loading.
	 */
	public static void requestFlag(String code) {
		if (!flagCache.containsKey(code) && !pendingCounts.containsKey(code)) {
			startDownload(code);
		}
	}

	/**
	 * The cached flag, or null while it is not loaded.
	 */
	public static Bitmap getFlag(String code) {
		return code == null ? null : flagCache.get(code);
	}

	static void startDownload(String key) {
		Integer attempts = pendingCounts.get(key);
		// The first call for a code records 1, and each repeat adds one, so a third call records
		// 3.
		pendingCounts.put(key, attempts == null ? 1 : attempts + 1);
		new Thread(new FlagDownloadTask(key)).start();
	}
}
