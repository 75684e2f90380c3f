package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class ResetFilterClickListener implements DialogInterface.OnClickListener {

    final ScoresTableActivity activity;

    ResetFilterClickListener(ScoresTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.loadFailed = false;

        activity.scoresLoader.retryLast();

        activity.showDialog(2);
    }
}
