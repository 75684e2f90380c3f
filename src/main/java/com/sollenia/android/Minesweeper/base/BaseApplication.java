package com.sollenia.android.Minesweeper.base;

import android.app.Application;

public class BaseApplication extends Application
{
    // Activities
    protected Class mainActivityClass = MainMenuActivity.class;
    /**
     * Protected fields returned by the getters below. A subclass can reassign them to route
     * navigation to other activities.
     */
    protected Class scoresActivityClass = ScoresActivity.class;
    protected Class settingsActivityClass = GameActivity.class;
    protected Class aboutActivityClass = ScoresSubmitActivity.class;

    public Class getMainActivityClass()
    {
        return mainActivityClass;
    }

    public Class getSettingsActivityClass()
    {
        return settingsActivityClass;
    }

    public Class getScoresActivityClass()
    {
        return scoresActivityClass;
    }

    public Class getAboutActivityClass()
    {
        return aboutActivityClass;
    }
}
