/*
 * Forwards clicks on the action button to GameActivity.toggleActionMode, which flips the game
 * between opening and marking cells.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
	final GameActivity activity;

	ActionClickListener(GameActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.toggleActionMode();
	}
}
