/*
 * Opens MainMenuActivity's level chooser dialog whenever the view it is attached to is clicked;
 * the listener keeps no state of its own.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;

class ChooseLevelClickListener
 implements View.OnClickListener
{

	final MainMenuActivity activity;

	ChooseLevelClickListener(MainMenuActivity activity)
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
