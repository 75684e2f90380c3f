/*
 * Highscores button handler that opens the scores activity through startHighscores;
 * MainMenuActivity also keeps the instance in highscoresListener.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;

class HighscoresClickListener
 implements View.OnClickListener
{

	final MainMenuActivity activity;

	HighscoresClickListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.startHighscores();
	}

}
