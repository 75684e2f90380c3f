/*
 * Application subclass whose constructor fills the base application's main, game and score-submit
 * activity slots with this package's subclasses.
 */
package com.sollenia.android.Minesweeper.prof.base;

import com.sollenia.android.Minesweeper.base.BaseApplication;

public class ActivityMappingProf extends BaseApplication {
	public ActivityMappingProf() {
		mainActivityClass = AdjustZoomActivityProf.class;
		gameActivityClass = GameActivityProf.class;
		scoresSubmitActivityClass = ScoresSubmitActivityProf.class;
	}
}
