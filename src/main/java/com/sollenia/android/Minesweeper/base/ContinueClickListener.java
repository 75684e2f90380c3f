/*
 * Continue button handler that reopens the game activity through startContinueGame, passing no
 * board size.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;

class ContinueClickListener
 implements View.OnClickListener
{

	final MainMenuActivity activity;

	ContinueClickListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.startContinueGame();
	}

}
