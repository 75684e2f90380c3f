/*
 * Listener for the second zoom checkbox; it ignores the new state and lets onZoomToggled check all
 * three boxes.
 */
package com.sollenia.android.Minesweeper.prof.base;

import android.widget.CompoundButton;

class Zoom1CheckListener implements CompoundButton.OnCheckedChangeListener {
	final AdjustZoomDialog dialog;

	Zoom1CheckListener(AdjustZoomDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		dialog.onZoomToggled(buttonView);
	}
}
