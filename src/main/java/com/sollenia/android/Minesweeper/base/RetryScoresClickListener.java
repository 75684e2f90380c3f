package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class RetryScoresClickListener implements DialogInterface.OnClickListener {

    final ScoresTableActivity activity;

    RetryScoresClickListener(ScoresTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.loadFailed = false;

        activity.scoresLoader.retryLast();

        activity.showDialog(ScoresTableActivity.LOAD_DIALOG);
    }
}
