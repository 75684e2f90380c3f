/*
 * Quit button of the blocking startup dialog; it finishes the menu activity rather than just
 * closing the dialog.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class QuitClickListener
 implements DialogInterface.OnClickListener
{

	final MainMenuActivity activity;

	QuitClickListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}

}
