/*
 * Confirms that the new result should be thrown away: records a cancel event with the analytics
 * tracker, then finishes the submit screen without sending the score.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

import com.google.android.apps.analytics.easytracking.EasyTracker;

class DiscardClickListener implements DialogInterface.OnClickListener {

    final ScoresSubmitActivity activity;

    DiscardClickListener(ScoresSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        EasyTracker.getTracker().trackEvent("Dialogs", "ScoresSubmit", "Cancel", 0);
        activity.finish();
    }
}
