/*
 * Zooms the minefield view out one step, then refreshes the zoom buttons so that a limit just
 * reached disables its button.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {
	
	final GameActivity owner;

	ZoomOutClickListener(GameActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.minefield.zoomOut();
		owner.updateZoomButtons();
	}
}
