/*
 * Expert button of the new-game dialog: closes dialog 4 and starts a game with width 16, height 30
 * and 99 mines.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;

class ExpertClickListener
 implements View.OnClickListener
{

	final MainMenuActivity activity;

	ExpertClickListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.dismissDialog(4);
		activity.startGame(16, 30, 99);
	}

}
