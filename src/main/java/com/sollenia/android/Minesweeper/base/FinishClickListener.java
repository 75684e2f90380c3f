/*
 * Finishes the scores table screen when the dialog button this listener is set on is pressed,
 * leaving that screen entirely.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {

    final ScoresTableActivity activity;

    FinishClickListener(ScoresTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
