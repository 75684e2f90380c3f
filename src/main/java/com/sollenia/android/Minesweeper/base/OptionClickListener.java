package com.sollenia.android.Minesweeper.base;

import android.view.View;

class OptionClickListener implements View.OnClickListener {
	
	final GameActivity owner;

	OptionClickListener(GameActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.minefield.zoomOut();
		owner.updateZoomButtons();
	}
}
