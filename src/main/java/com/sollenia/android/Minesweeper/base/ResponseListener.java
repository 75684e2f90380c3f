/*
 * requestId is the id given to RequestManager.submit, so one listener can tell several requests
 * apart.
 */
package com.sollenia.android.Minesweeper.base;

/**
 * Receives the result of a RequestManager request on the main thread: the body, or null when the
 * request failed.
 */
public interface ResponseListener {
	void onResponse(int requestId, String body);
}
