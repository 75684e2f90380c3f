package com.sollenia.android.Minesweeper.base;

import android.view.View;

class NewGameClickListener
 implements View.OnClickListener
{

	final MainMenuActivity activity;

	NewGameClickListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		// Shows the level chooser, id 4, directly rather than through the queue.
		activity.showDialog(4);
	}

}
