/*
 * Beginner button of the new-game dialog: closes dialog 4 and starts an 8 by 8 board with 10
 * mines.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;

class BeginnerClickListener
 implements View.OnClickListener
{

	final MainMenuActivity activity;

	BeginnerClickListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.dismissDialog(4);
		activity.startGame(8, 8, 10);
	}

}
