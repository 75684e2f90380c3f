/*
 * Forwards every progress change of the inner SeekBar, whether made by the user or not, to
 * ExtSeekBar.setValue.
 */
package com.sollenia.android.Minesweeper.base;

import android.widget.SeekBar;

/**
 * Turns the inner SeekBar's progress, which starts at 0, into the ExtSeekBar's value.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final ExtSeekBar bar;

	SeekBarListener(ExtSeekBar bar) {
		this.bar = bar;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// With a minimum of 5, progress 0 gives 5 and progress 3 gives 8.
		bar.setValue(progress + bar.getMin());
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
