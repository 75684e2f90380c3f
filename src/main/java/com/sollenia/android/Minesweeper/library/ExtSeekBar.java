/*
 * A compound slider inflated from the ext_seek_bar layout: labels for the minimum, maximum and
 * current value around a SeekBar. The value is kept clamped to [min, max], and the bar's progress
 * holds value − min over a range of max − min. Changing the bounds calls refresh, which redraws
 * the labels, resizes the bar and re-clamps the value through setValue. The listener fires only
 * when the clamped value actually changes.
 */
package com.sollenia.android.Minesweeper.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollenia.android.Minesweeper.prof.R;

public class ExtSeekBar extends LinearLayout {
	private TextView minLabel;
	private TextView maxLabel;
	private SeekBar seekBar;
	private TextView valueLabel;

	int min;
	private int max;
	private int value;

	private ValueChangeListener listener;

	public ExtSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) 
			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.ext_seek_bar, this);

		minLabel = (TextView)findViewById(R.id.minTextView);
		maxLabel = (TextView)findViewById(R.id.maxTextView);
		valueLabel = (TextView)findViewById(R.id.valueTextView);
		seekBar = (SeekBar)findViewById(R.id.seekBar);

		min = 0;
		max = 100;
		// -1 lies outside the initial 0..100 range, so the refresh below clamps it to 0, sees a
		// change, and writes the value label.
		value = -1;
		
		refresh();
		
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));		
	}

	public final void setListener(ValueChangeListener listener) {
		this.listener = listener;
	}

	public final int getValue() {
		return value;
	}

	/**
	 * The label and listener update only on a real change, but progress is re-synced every time
	 * because a new min shifts it. Example: min 5 and value 7 give progress 2.
	 */
	public final void setValue(int value) {
		if (value < this.min)
			value = this.min;

		if (value > this.max)
			value = this.max;

		if (this.value != value) {
			this.value = value;

			valueLabel.setText(String.valueOf(this.value));
			
			ValueChangeListener listener = this.listener;
			if (listener != null)
				listener.onValueChanged();
		}
		
		int progress = this.value - min;
		
		if (seekBar.getProgress() != progress) {
			seekBar.setProgress(progress);
		}
	}
	
	public final void setMin(int min) {
		if (this.min != min) {
			this.min = min;
			refresh();
		}
	}

	public final void setMax(int max) {
		if (this.max != max) {
			this.max = max;
			refresh();
		}
	}

	/**
	 * Resizing the bar before setValue lets the re-clamped value map onto the new progress range.
	 */
	private void refresh() {
		minLabel.setText(String.valueOf(min));
		maxLabel.setText(String.valueOf(max));
		seekBar.setMax(max - min);
		setValue(value);
	}
}
