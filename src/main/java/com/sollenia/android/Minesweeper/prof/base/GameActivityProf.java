/*
 * Game activity that rejects generated mine layouts with too few regions on three standard boards,
 * and loads countdown mode along with vibration.
 */
package com.sollenia.android.Minesweeper.prof.base;

import android.content.SharedPreferences;

import com.sollenia.android.Minesweeper.base.GameActivity;
import com.sollenia.android.Minesweeper.base.Minefield;

public class GameActivityProf extends GameActivity {

	@Override
	public boolean acceptMinePlacement(Minefield board) {
		byte h = board.rows;
		byte w = board.cols;
		short mineCnt = board.mineCount;
		int regions = board.countRegions();
		// The standard field sizes each need more than a fixed region count
		if (h == 8 && w == 8 && mineCnt == 10) {
			// For example, an 8x8 board with 10 mines passes only with 8 or more regions.
			return regions > 7;
		}
		else if (h == 16 && w == 16 && mineCnt == 40) {
			return regions > 42;
		}
		else if (h == 16 && w == 30 && mineCnt == 99) {
			return regions > 135;
		}
		else {
			// Any other size or mine count accepts every layout.
			return true;
		}
	}

	@Override
	protected void loadVibration() {
		super.loadVibration();

		//load countdown mode value
		SharedPreferences prefs = getSharedPreferences("s", MODE_PRIVATE);
		// Reads the same "cdn" key the menu's countdown toggle uses, then redraws the time text.
		countdownMode = prefs.getBoolean("cdn", false);
		updateTimeText();
	}
}
