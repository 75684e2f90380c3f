/*
 * Finishes the scores table screen when a dialog this listener is attached to is cancelled rather
 * than answered.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class FinishCancelListener implements DialogInterface.OnCancelListener {

    final ScoresTableActivity activity;

    FinishCancelListener(ScoresTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
