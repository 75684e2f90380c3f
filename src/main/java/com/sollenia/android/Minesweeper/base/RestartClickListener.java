/*
 * Click handler, attached to the board view, that starts a new game with the current game's rows,
 * columns and mine count.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;

class RestartClickListener implements View.OnClickListener {
	final GameActivity activity;
	
	RestartClickListener(GameActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.startNewGame(activity.currentGame.rows, activity.currentGame.cols, activity.currentGame.mineCount);
	}
}
