/*
 * Key listener for the blocking startup dialog: it consumes search and back presses so neither can
 * close the dialog, and back finishes the menu activity instead.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener
 implements DialogInterface.OnKeyListener
{

	final MainMenuActivity activity;

	BackKeyListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	// Swallows the search key; the back key closes the activity
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			result = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			activity.finish();
			result = true;
		}
		else
		{
			// Other keys return false so the dialog handles them normally.
			result = false;
		}
		return result;
	}

}
