/*
 * Cancels the history request still running on ScoresTableActivity's historyLoader when a dialog
 * is cancelled, so onHistoryLoaded never receives its answer.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class CancelHistoryListener implements DialogInterface.OnCancelListener {

    final ScoresTableActivity activity;

    CancelHistoryListener(ScoresTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.historyLoader.isRunning(ScoresTableActivity.HISTORY_REQUEST_ID)){
            activity.historyLoader.cancel(ScoresTableActivity.HISTORY_REQUEST_ID);
        }
    }
}
