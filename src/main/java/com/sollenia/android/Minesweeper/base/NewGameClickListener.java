/*
 * Handles the new-game button. It reads the activity's currentGame fields to choose between asking
 * first and restarting at once.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;

/**
 * Asks for confirmation only while a game is in progress; otherwise it restarts immediately with
 * the same size.
 */
class NewGameClickListener implements View.OnClickListener{
	final GameActivity activity;
	
	NewGameClickListener(GameActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// A game is treated as in progress once its mines are placed and it has not finished;
		// before the first mine placement a restart happens without asking.
		if(activity.currentGame.minesPlaced && !activity.currentGame.finished){
    		//show dialog to stop current game and start new
			activity.showDialog(2);
    	} else {
    		activity.startNewGame(activity.currentGame.rows, activity.currentGame.cols, activity.currentGame.mineCount);
    	}
	}

}
