/*
 * Custom button of the new-game dialog: opens the custom-parameters dialog (1), then closes the
 * new-game dialog (4).
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;

class CustomClickListener
		implements View.OnClickListener
{
	final MainMenuActivity activity;

	CustomClickListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.showDialog(1);
		activity.dismissDialog(4);
	}
}
