/*
 * Serves as the positive button of the submit screen's network error dialog and retries the last
 * request through the activity's onRetry.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final ScoresSubmitActivity activity;

    RetryClickListener(ScoresSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.onRetry();
    }
}
