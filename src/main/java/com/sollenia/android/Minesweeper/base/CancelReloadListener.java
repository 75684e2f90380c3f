package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class CancelReloadListener implements DialogInterface.OnCancelListener {

    final ScoresTableActivity activity;

    CancelReloadListener(ScoresTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.historyLoader.isRunning(3)){
            activity.historyLoader.cancel(3);
        }
    }
}
