/*
 * Application subclass that hands out the activity classes for the menu, game, scores and
 * score-submission screens. Callers launch those screens through the application, and a subclass
 * can replace the three protected entries.
 */
package com.sollenia.android.Minesweeper.library;

import android.app.Application;

public class MinesweeperApp extends Application {

    protected Class menuActivityClass = MenuActivity.class;
    private Class scoresActivityClass = ScoresActivity.class;
    protected Class gameActivityClass = GameActivity.class;
    protected Class scoresSubmitActivityClass = ScoresSubmitActivity.class;

    public final Class getMenuActivityClass() {
        return menuActivityClass;
    }

    public final Class getGameActivityClass() {
        return gameActivityClass;
    }

    public final Class getScoresActivityClass() {
        return scoresActivityClass;
    }

    public final Class getScoresSubmitActivityClass() {
        return scoresSubmitActivityClass;
    }
}
