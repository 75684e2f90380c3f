package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class LoadDialogDismissListener implements DialogInterface.OnDismissListener {

    final ScoresTableActivity activity;

    LoadDialogDismissListener(ScoresTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.loadDialogShown = false;
    }
}
