/*
 * When the attached view is clicked, logs a page view for the verified-scores description and then
 * opens the scores table's verified help dialog.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;

import com.google.android.apps.analytics.easytracking.EasyTracker;

class VerifiedHelpClickListener implements View.OnClickListener {

    final ScoresTableActivity activity;

    VerifiedHelpClickListener(ScoresTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EasyTracker.getTracker().trackPageView("/highscores/verified_desc");
        activity.showDialog(ScoresTableActivity.VERIFIED_HELP_DIALOG);
    }
}
