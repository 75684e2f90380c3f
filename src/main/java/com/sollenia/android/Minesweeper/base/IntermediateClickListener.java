/*
 * Intermediate button of the new-game dialog: closes dialog 4 and starts a 16 by 16 board with 40
 * mines.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;

class IntermediateClickListener
 implements View.OnClickListener
{
	final MainMenuActivity activity;

	IntermediateClickListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View view)
	{
		activity.dismissDialog(4);
		activity.startGame(16, 16, 40);
	}
}
