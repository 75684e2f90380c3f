/*
 * Reset button listener that calls resetSettings on the dialog it was built with.
 */
package com.sollenia.android.Minesweeper.prof.base;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
	final AdjustZoomDialog dialog;

	ResetClickListener(AdjustZoomDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.resetSettings();
	}
}
