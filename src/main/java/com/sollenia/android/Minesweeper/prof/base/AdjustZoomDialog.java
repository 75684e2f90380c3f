/*
 * Dialog that lets the player enable up to three zoom levels and set a value for each. Settings
 * live in the private "s" preferences under zmen0–2 for the enabled flags and zmvl0–2 for the
 * values. Checkbox listeners route into onZoomToggled, which keeps one level enabled and disables
 * the bars of unchecked levels. OK writes the controls through saveSettings, Reset deletes the
 * keys and dismisses, and Cancel closes without writing. loadSettings needs the views bound by
 * initViews.
 */
package com.sollenia.android.Minesweeper.prof.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.sollenia.android.Minesweeper.base.ExtSeekBar;
import com.sollenia.android.Minesweeper.base.DrawableIds;
import com.sollenia.android.Minesweeper.base.LayoutIds;
import com.sollenia.android.Minesweeper.base.StringIds;
import com.sollenia.android.Minesweeper.base.ViewIds;

public class AdjustZoomDialog extends AlertDialog {

	private CheckBox zoom0Box, zoom1Box, zoom2Box;
	private ExtSeekBar zoom0Bar, zoom1Bar, zoom2Bar;

	/**
	 * Runs after any box changes. If that change left all three unchecked, the changed box is
	 * checked again, which fires this method once more through its listener. Each bar is then
	 * enabled only while its box is checked.
	 */
	void onZoomToggled(CompoundButton buttonView) {
		if (!zoom0Box.isChecked() && !zoom1Box.isChecked() && !zoom2Box.isChecked()) {
			//at least one has to be selected
			buttonView.setChecked(true);
		}

		zoom0Bar.setEnabled(zoom0Box.isChecked());
		zoom1Bar.setEnabled(zoom1Box.isChecked());
		zoom2Bar.setEnabled(zoom2Box.isChecked());
	}


	public AdjustZoomDialog(Context context) {
		super(context);
		this.setIcon(DrawableIds.icon);
		this.setTitle(StringIds.adjust_zoom);
		initViews();
		loadSettings(); //load settings after init
	}

	private void initViews() {
		LayoutInflater li = LayoutInflater.from(this.getContext());
		View view = li.inflate(LayoutIds.adjust_zoom, null);
		setView(view);

		zoom0Box = (CheckBox) view.findViewById(ViewIds.zoom0CheckBox);
		zoom0Box.setOnCheckedChangeListener(new Zoom0CheckListener(this)  );

		zoom1Box = (CheckBox) view.findViewById(ViewIds.zoom1CheckBox);
		zoom1Box.setOnCheckedChangeListener(new Zoom1CheckListener(this));

		zoom2Box = (CheckBox) view.findViewById(ViewIds.zoom2CheckBox);
		zoom2Box.setOnCheckedChangeListener(new Zoom2CheckListener(this));

		zoom0Bar = (ExtSeekBar) view.findViewById(ViewIds.zoom0SeekBar);
		// Each bar spans 10 to 60, which holds the defaults 19, 38 and 56 from loadSettings.
		zoom0Bar.setMin(10);
		zoom0Bar.setMax(60);

		zoom1Bar = (ExtSeekBar) view.findViewById(ViewIds.zoom1SeekBar);
		zoom1Bar.setMin(10);
		zoom1Bar.setMax(60);
		
		zoom2Bar = (ExtSeekBar) view.findViewById(ViewIds.zoom2SeekBar);
		zoom2Bar.setMin(10);
		zoom2Bar.setMax(60);

		Button resetButton = (Button) view.findViewById(ViewIds.resetButton);
		resetButton.setOnClickListener(new ResetClickListener(this));

		// OK button
		setButton(BUTTON_POSITIVE, getContext().getString(StringIds.ok),
				new SaveOkClickListener(this));

		// Cancel button
		setButton(BUTTON_NEGATIVE, getContext().getString(StringIds.cancel), (DialogInterface.OnClickListener)null);
	}

	/**
	 * Removes all six zoom keys so loadSettings falls back to its defaults with all three levels
	 * enabled, which is why the event reports a count of 3. The dialog then closes without running
	 * the OK listener.
	 */
	final void resetSettings() {

		//delete saved values so that the defaults apply

		SharedPreferences prefs = getContext().getSharedPreferences("s", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();

		ed.remove("zmen0");
		ed.remove("zmen1");
		ed.remove("zmen2");

		ed.remove("zmvl0");
		ed.remove("zmvl1");
		ed.remove("zmvl2");

		ed.commit();

		//Track zoom adjust settings
		EasyTracker.getTracker().trackEvent("Options", "AdjustZoom[EnabledCount]", "3", 0);
		this.dismiss();
	}

	final void saveSettings() {
		SharedPreferences prefs = getContext().getSharedPreferences("s", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();

		ed.putBoolean("zmen0", zoom0Box.isChecked());
		ed.putBoolean("zmen1", zoom1Box.isChecked());
		ed.putBoolean("zmen2", zoom2Box.isChecked());

		ed.putInt("zmvl0", zoom0Bar.getValue());
		ed.putInt("zmvl1", zoom1Bar.getValue());
		ed.putInt("zmvl2", zoom2Bar.getValue());

		ed.commit();

		// Track zoom adjust settings

		int enabledModes = 0;
		// Counts the checked boxes: with levels 0 and 2 checked, the event label is "2".
		if (zoom0Box.isChecked()) {
			enabledModes++;
		}
		if (zoom1Box.isChecked()) {
			enabledModes++;
		}
		if (zoom2Box.isChecked()) {
			enabledModes++;
		}
		EasyTracker.getTracker().trackEvent("Options", "AdjustZoom[EnabledCount]", String.valueOf(enabledModes), 0);
	}

	public void loadSettings() {

		//load values from preferences, fill dialog elements
		SharedPreferences prefs = getContext().getSharedPreferences("s", Context.MODE_PRIVATE);

		// All checked first, so the guard in onZoomToggled never sees the boxes all cleared.
		zoom0Box.setChecked(true);
		zoom1Box.setChecked(true);
		zoom2Box.setChecked(true);
		// If all stored flags are false, the guard checks the last box again, so one level stays
		// enabled.
		zoom0Box.setChecked(prefs.getBoolean("zmen0", true));
		zoom1Box.setChecked(prefs.getBoolean("zmen1", true));
		zoom2Box.setChecked(prefs.getBoolean("zmen2", true));

		// Defaults apply when a key is absent, for example after resetSettings removes it.
		zoom0Bar.setValue(prefs.getInt("zmvl0", 19));
		zoom1Bar.setValue(prefs.getInt("zmvl1", 38));
		zoom2Bar.setValue(prefs.getInt("zmvl2", 56));
	}
}
