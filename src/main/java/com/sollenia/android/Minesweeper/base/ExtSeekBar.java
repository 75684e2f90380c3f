/*
 * Compound control pairing a SeekBar with text labels for its minimum, maximum and current value,
 * so the value can cover any integer range [min, max] while the SeekBar runs from 0 to max - min.
 * Changing min or max relabels the control and passes the stored value back through setValue, and
 * a real value change updates the label and notifies the listener.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ExtSeekBar extends LinearLayout {
	int min;
	private int max;
	private int value;

	private TextView minTextView;
	private TextView maxTextView;
	private TextView valueTextView;
	private SeekBar seekBar;

	private ValueChangedListener valueChangedListener;

	public ExtSeekBar(Context context) {
		super(context);
		init(context, null);
	}

	public ExtSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void refreshLabels() {
		minTextView.setText(String.valueOf(min));
		maxTextView.setText(String.valueOf(max));
		seekBar.setMax(max - min);
		// Re-clamps the stored value to the new range and re-syncs the progress, which shifts
		// whenever min changes even if the value does not.
		setValue(value);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.ext_seek_bar, this);

		minTextView = (TextView) findViewById(ViewIds.minTextView);
		maxTextView = (TextView) findViewById(ViewIds.maxTextView);
		valueTextView = (TextView) findViewById(ViewIds.valueTextView);
		seekBar = (SeekBar) findViewById(ViewIds.seekBar);

		min = 0;
		max = 100;
		// -1 lies below the initial min of 0, so the first refreshLabels call clamps it to 0, sees
		// a change and writes the value label; no listener is set yet.
		value = -1;
		refreshLabels();

		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
	}

	private void updateValueText() {
		valueTextView.setText(String.valueOf(value));
		// The listener gets no arguments; the new value is available from getValue.
		if (valueChangedListener != null)
			valueChangedListener.onValueChanged();
	}

	public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}

	public int getValue() {
		return value;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		seekBar.setEnabled(enabled);
		minTextView.setEnabled(enabled);
		maxTextView.setEnabled(enabled);
		valueTextView.setEnabled(enabled);
	}

	public void setMax(int max) {
		// Equal values return early so setting the same bound does not redo labels or progress.
		if (this.max == max)
			return;
		this.max = max;
		refreshLabels();
	}

	public void setMin(int min) {
		if (this.min == min)
			return;
		this.min = min;
		refreshLabels();
	}

	public void setOnExtSeekBarValueChangedListener(
			ValueChangedListener listener) {
		valueChangedListener = listener;
	}

	/**
	 * Clamps into [min, max], then maps to progress as value - min: with min 5, max 20 and value
	 * 25, the stored value is 20 and the progress is 15. Label and listener run only on a real
	 * change, but progress is resynced even when the value is unchanged.
	 */
	public void setValue(int value) {
		if (value < min)
			value = min;
		if (value > max)
			value = max;
		if (this.value != value) {
			this.value = value;

			updateValueText();
		}
		value = this.value - min;
		if (seekBar.getProgress() != value)
			seekBar.setProgress(value);
	}
}
