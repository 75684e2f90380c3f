/*
 * Finishes the score submit screen when the network error dialog's negative button is pressed,
 * abandoning the request that failed.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {

    final ScoresSubmitActivity activity;

    CloseClickListener(ScoresSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
