/*
 * Stand-in for the analytics SDK's TrackedActivity: a plain Activity, as the stand-in tracker
 * sends nothing.
 */
package com.google.android.apps.analytics.easytracking;

import android.app.Activity;

/**
 * This class is empty, so lifecycle calls report nothing, unlike the library class, which passes
 * activity start and stop to EasyTracker.
 */
public class TrackedActivity extends Activity {
}
