/*
 * Zooms the minefield view in one step, then refreshes the zoom buttons so that a limit just
 * reached disables its button.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;

class ZoomInClickListener implements View.OnClickListener {
	
	final GameActivity owner;

	ZoomInClickListener(GameActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.minefield.zoomIn();
		owner.updateZoomButtons();
	}
}
