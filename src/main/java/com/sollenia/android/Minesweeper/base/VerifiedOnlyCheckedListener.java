/*
 * Reloads the scores table whenever the verified-only checkbox changes: it logs the new state as
 * an analytics event, cancels every pending load on scoresLoader, resets the shown scores,
 * requests PAGE_SIZE scores again and shows the loading dialog.
 */
package com.sollenia.android.Minesweeper.base;

import android.widget.CompoundButton;

import com.google.android.apps.analytics.easytracking.EasyTracker;

class VerifiedOnlyCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final ScoresTableActivity activity;

    VerifiedOnlyCheckedListener(ScoresTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

        EasyTracker.getTracker().trackEvent("Misc", "OnlyVerifiedSwitch", checked ? "Checked" : "Unchecked", 0);

        // cancel all
        activity.scoresLoader.cancelAll();

        // reset
        activity.resetScores();

        // request
        activity.requestScores(0, ScoresTableActivity.PAGE_SIZE, 4);

        // display progress
        activity.showDialog(ScoresTableActivity.LOAD_DIALOG);
    }
}
