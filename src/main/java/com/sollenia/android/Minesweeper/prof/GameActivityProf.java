/*
 * Decides whether a game state is allowed: three exact W/H/C settings each need a minimum opened
 * count, and any other settings are allowed.
 */
package com.sollenia.android.Minesweeper.prof;

import com.sollenia.android.Minesweeper.library.GameActivity;
import com.sollenia.android.Minesweeper.library.GameState;

public class GameActivityProf extends GameActivity {

	@Override
	public final boolean isGameAllowed(GameState gs) {
		final byte W = gs.W;
		final byte H = gs.H;
		final short C = gs.C;
		final int numOpened = gs.getOpenedCount();
		// All three values must match exactly; W 16, H 16, C 41 matches no branch and returns
		// true.
		if(W == 8 && H == 8 && C == 10) {
			return numOpened > 7;
		} else if(W == 16 && H == 16 && C == 40) {
			return numOpened > 42;
		} else if(W == 16 && H == 30 && C == 99) {
			return numOpened > 135;
		}
		return true;
	}
}
