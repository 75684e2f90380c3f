/*
 * Dialog button handler that restarts the owning activity's game with the current rows, cols and
 * mineCount, whichever button was pressed.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class StartGameDialogListener implements DialogInterface.OnClickListener {
	
	final GameActivity owner;

	StartGameDialogListener(GameActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.startNewGame(owner.currentGame.rows, owner.currentGame.cols, owner.currentGame.mineCount);
	}
}
