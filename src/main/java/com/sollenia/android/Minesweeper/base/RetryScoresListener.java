/*
 * On the retry button, clears loadFailed, resubmits the scores loader's last failed request and
 * reopens the loading dialog. With no recorded failure, retryLast does nothing and only the dialog
 * opens.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class RetryScoresListener implements DialogInterface.OnClickListener {

    final ScoresTableActivity activity;

    RetryScoresListener(ScoresTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.loadFailed = false;

        activity.scoresLoader.retryLast();

        activity.showDialog(ScoresTableActivity.LOAD_DIALOG);
    }
}
