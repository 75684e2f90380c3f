/*
 * Stand-in for the analytics SDK's EasyTracker, which no registry serves. It sends nothing: each
 * call is only written to the log, so the app's tracking calls run without the service.
 */
package com.google.android.apps.analytics.easytracking;

import android.util.Log;

public class EasyTracker {

	private static final String LOG_TAG = "EasyTracker";
	private static final EasyTracker tracker = new EasyTracker();

	public static EasyTracker getTracker() {
		return tracker;
	}

	public void trackPageView(String page) {
		Log.i(LOG_TAG, "page " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(LOG_TAG, "event " + category + " / " + action + " / " + label + " / " + value);
	}

	public void setCustomVar(int index, String name, String value, int scope) {
		Log.i(LOG_TAG, "var " + index + " " + name + " = " + value + " (scope " + scope + ")");
	}
}
