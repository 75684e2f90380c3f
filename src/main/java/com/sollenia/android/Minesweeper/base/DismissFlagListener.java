package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class DismissFlagListener implements DialogInterface.OnDismissListener {

    final ScoresTableActivity activity;

    DismissFlagListener(ScoresTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.loadDialogShown = false;
    }
}
