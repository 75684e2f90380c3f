/*
 * Clears ScoresTableActivity.loadDialogShown whenever the loading dialog is dismissed, whatever
 * the cause, so the flag tracks whether that dialog is on screen.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class DismissLoadingListener implements DialogInterface.OnDismissListener {

    final ScoresTableActivity activity;

    DismissLoadingListener(ScoresTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.loadDialogShown = false;
    }
}
