/*
 * Scores screen with three tabs, one per level. Each tab hosts ScoresTableActivity, with the level
 * code passed as the INTENT_PARAM_LEVEL extra. The INTENT_PARAM_DEFAULT_LEVEL extra of the
 * launching intent picks the starting tab. CountryFlags is loaded here if it is not loaded yet and
 * is released when the screen is destroyed.
 */
package com.sollenia.android.Minesweeper.library;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sollenia.android.Minesweeper.prof.R;

public class ScoresActivity extends TabActivity {

    private GoogleAnalyticsTracker analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scores);

        analytics = GoogleAnalyticsTracker.getInstance();

        if (!CountryFlags.isLoaded()) {
            CountryFlags.load(this);
        }

        TabHost tabs = getTabHost();

        // Beginner level
        Intent intent = new Intent().setClass(this, ScoresTableActivity.class);
        intent.putExtra("INTENT_PARAM_LEVEL", "bg");
        TabHost.TabSpec spec = tabs.newTabSpec("beginner");
        spec.setContent(intent);
        spec.setIndicator(getString(R.string.beginner));
        tabs.addTab(spec);

        // Intermediate level
        intent = new Intent().setClass(this, ScoresTableActivity.class);
        intent.putExtra("INTENT_PARAM_LEVEL", "im");
        spec = tabs.newTabSpec("intermediate");
        spec.setContent(intent);
        spec.setIndicator(getString(R.string.intermediate));
        tabs.addTab(spec);

        // Expert level
        intent = new Intent().setClass(this, ScoresTableActivity.class);
        intent.putExtra("INTENT_PARAM_LEVEL", "ex");
        spec = tabs.newTabSpec("expert");
        spec.setContent(intent);
        spec.setIndicator(getString(R.string.expert));
        tabs.addTab(spec);

        // Fix tab heights
        tabs.getTabWidget().getChildAt(0).getLayoutParams().height = 42;
        tabs.getTabWidget().getChildAt(1).getLayoutParams().height = 42;
        tabs.getTabWidget().getChildAt(2).getLayoutParams().height = 42;

        String level = getIntent().getStringExtra("INTENT_PARAM_DEFAULT_LEVEL");
        // A missing or unknown level code falls back to the beginner tab.
        int currentTab = 0;
        if ("im".equals(level)) {
            currentTab = 1;
        }
        else if ("ex".equals(level)) {
            currentTab = 2;
        }

        tabs.setCurrentTab(currentTab);
    }


    @Override
    protected void onDestroy() {
        // Flags are released before the superclass tears the activity down.
        CountryFlags.release();
        super.onDestroy();
    }
}
