package com.sollenia.android.Minesweeper.base;

class HeightSeekBarListener
 implements UpdateListener
{

	final MainMenuActivity activity;

	HeightSeekBarListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onUpdate()
	{
		// A height change moves the mines limit to 80% of the board.
		activity.updateMinesMax();
	}

}
