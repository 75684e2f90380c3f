package com.sollenia.android.Minesweeper.base;

class WidthSeekBarListener
 implements UpdateListener
{

	final MainMenuActivity activity;

	WidthSeekBarListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onUpdate()
	{
		// A width change moves the mines limit to 80% of the board.
		activity.updateMinesMax();
	}

}
