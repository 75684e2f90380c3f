/*
 * OK handler of the custom-parameters dialog that starts a game from the current width, height and
 * mine seek bar values, which exist once that dialog has been created.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class CustomGameOkListener
 implements DialogInterface.OnClickListener
{

	final MainMenuActivity activity;

	CustomGameOkListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.startGame(activity.widthSeekBar.getValue(), activity.heightSeekBar.getValue(), activity.minesSeekBar.getValue());
	}

}
