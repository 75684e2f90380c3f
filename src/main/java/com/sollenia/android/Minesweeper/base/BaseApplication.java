/*
 * Maps each screen role (main menu, game, scores and score submission) to an Activity class held
 * in a protected field. A subclass can reassign these fields to use other activities, and callers
 * read the choice through the matching getter.
 */
package com.sollenia.android.Minesweeper.base;

import android.app.Application;

public class BaseApplication extends Application
{
    // Activities
    protected Class mainActivityClass = MainMenuActivity.class;
    protected Class scoresActivityClass = ScoresActivity.class;
    protected Class gameActivityClass = GameActivity.class;
    protected Class scoresSubmitActivityClass = ScoresSubmitActivity.class;

    public Class getMainActivityClass()
    {
        return mainActivityClass;
    }

    public Class getGameActivityClass()
    {
        return gameActivityClass;
    }

    public Class getScoresActivityClass()
    {
        return scoresActivityClass;
    }

    public Class getScoresSubmitActivityClass()
    {
        return scoresSubmitActivityClass;
    }
}
