/*
 * Recomputes the mine slider's maximum through updateMinesMax whenever the custom-game height
 * slider changes.
 */
package com.sollenia.android.Minesweeper.base;

class HeightSeekBarListener
 implements ValueChangedListener
{

	final MainMenuActivity activity;

	HeightSeekBarListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onValueChanged()
	{
		activity.updateMinesMax();
	}

}
