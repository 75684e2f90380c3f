/*
 * Main menu activity that adds analytics and a zoom dialog. adjustZoom records a page view and
 * shows dialog id 101. onCreateDialog builds that dialog as an AdjustZoomDialog, and
 * onPrepareDialog reloads its stored settings before each showing.
 */
package com.sollenia.android.Minesweeper.prof.base;

import android.app.Dialog;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.sollenia.android.Minesweeper.base.MainMenuActivity;

public class AdjustZoomActivityProf extends MainMenuActivity {

	@Override
	protected void adjustZoom() {
		EasyTracker.getTracker().trackPageView("/adjust_zoom");
		showDialog(101);
	}

	@Override
	protected void toggleCountdown() {
		// The value returned for the "cdn" preference is reported as an Enabled or Disabled
		// analytics event.
		boolean mode = toggleBooleanPref("cdn", false);

		//Track countdown mode
		EasyTracker.getTracker().trackEvent("Options", "Countdown[State]", mode ? "Enabled" : "Disabled", 0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 101:
			dialog = new AdjustZoomDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 101:
			((AdjustZoomDialog) dialog).loadSettings();
			break;
		default:
			break;
		}
	}
}
