/*
 * Maps each request id to its latest Request. Each Request fetches on its own thread and posts
 * delivery to the main looper. It reports only if the map still holds that same object, so cancel,
 * cancelAll or a newer submit with the same id silently drops an older answer. A failed delivery
 * remembers its id and URL for retryLast, and getCurrentId exposes that id.
 */
package com.sollenia.android.Minesweeper.base;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * GETs URLs on worker threads, one request per id, and hands each body, or null on failure, to
 * the listener on the main thread. A cancelled or replaced request reports nothing.
 */
public class RequestManager {

	private final ResponseListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, Request> running = new HashMap<Integer, Request>();
	/**
	 * Stays set until retryLast runs; a later successful request does not clear it.
	 */
	private int failedId;
	private String failedUrl;

	public RequestManager(ResponseListener listener) {
		this.listener = listener;
	}

	public void submit(int id, String url) {
		cancel(id);
		Request request = new Request(id, url);
		running.put(id, request);
		new Thread(request).start();
	}

	public boolean isRunning(int id) {
		return running.containsKey(id);
	}

	public boolean hasRunning() {
		return !running.isEmpty();
	}

	public void cancel(int id) {
		running.remove(id);
	}

	public void cancelAll() {
		running.clear();
	}

	/**
	 * Sends the last failed request again.
	 */
	public void retryLast() {
		if (failedUrl != null) {
			int id = failedId;
			String url = failedUrl;
			// Cleared before resubmitting, so a failed retry is recorded afresh by deliver, and a
			// second retryLast with no new failure does nothing.
			failedId = 0;
			failedUrl = null;
			submit(id, url);
		}
	}

	/**
	 * The id of the last failed request, or 0 when there is none.
	 */
	public int getCurrentId() {
		return failedId;
	}

	static String fetch(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			try {
				// Any status other than 200, such as 204 or 404, yields null, just like a network
				// error.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// The loop ends when read returns -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private class Request implements Runnable {
		final int id;
		final String url;

		Request(int id, String url) {
			this.id = id;
			this.url = url;
		}

		public void run() {
			final String body = fetch(url);
			handler.post(new Runnable() {
				public void run() {
					deliver(body);
				}
			});
		}

		private void deliver(String body) {
			// Compared by identity: a cancelled id maps to null and a resubmitted id maps to a
			// newer Request, and either way this answer is dropped without a callback.
			if (running.get(id) != this) {
				return;
			}
			running.remove(id);
			if (body == null) {
				failedId = id;
				failedUrl = url;
			}
			listener.onResponse(id, body);
		}
	}
}
