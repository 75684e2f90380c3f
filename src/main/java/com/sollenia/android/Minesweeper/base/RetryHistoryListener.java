/*
 * On the retry button, resubmits the last failed history request and shows the history loading
 * dialog again. If nothing had failed, only the dialog shows.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class RetryHistoryListener implements DialogInterface.OnClickListener {

    final ScoresTableActivity activity;

    RetryHistoryListener(ScoresTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    	activity.historyLoader.retryLast();
        activity.showDialog(ScoresTableActivity.HISTORY_LOAD_DIALOG);
    }
}
