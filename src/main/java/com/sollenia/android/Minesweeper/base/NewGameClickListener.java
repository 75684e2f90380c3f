package com.sollenia.android.Minesweeper.base;

import android.view.View;

class NewGameClickListener implements View.OnClickListener {
	
	final GameActivity owner;

	NewGameClickListener(GameActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.minefield.zoomIn();
		owner.updateZoomButtons();
	}
}
