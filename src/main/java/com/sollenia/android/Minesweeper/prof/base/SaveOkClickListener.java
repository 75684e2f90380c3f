/*
 * OK button listener that saves the stored dialog's controls; it ignores the DialogInterface
 * passed to onClick.
 */
package com.sollenia.android.Minesweeper.prof.base;

import android.content.DialogInterface;

class SaveOkClickListener implements DialogInterface.OnClickListener {
	final AdjustZoomDialog dialog;

	SaveOkClickListener(AdjustZoomDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.saveSettings();
	}
}
