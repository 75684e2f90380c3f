package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class RestoreGameClickListener implements DialogInterface.OnClickListener {
	
	final GameActivity owner;

	RestoreGameClickListener(GameActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.restoreGame();
		if (owner.currentGame.started && !owner.currentGame.finished) {
			owner.startTimer(); 
		}
	}
}
