/*
 * Recomputes the mine slider's maximum through updateMinesMax whenever the custom-game width
 * slider changes.
 */
package com.sollenia.android.Minesweeper.base;

class WidthSeekBarListener
 implements ValueChangedListener
{

	final MainMenuActivity activity;

	WidthSeekBarListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onValueChanged()
	{
		activity.updateMinesMax();
	}

}
