/*
 * Answers the continue-game dialog by restoring the saved game, then restarting the timer only
 * when that game was started and not yet finished.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class ContinueGameListener implements DialogInterface.OnClickListener {
	
	final GameActivity owner;

	ContinueGameListener(GameActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.restoreGame();
		if (owner.currentGame.started && !owner.currentGame.finished) {
			owner.startTimer(); 
		}
	}
}
