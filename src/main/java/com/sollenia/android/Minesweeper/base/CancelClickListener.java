/*
 * Handles clicks on the submit screen's cancel button by opening the discard dialog, which asks
 * before the new result is dropped.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final ScoresSubmitActivity activity;

    CancelClickListener(ScoresSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    	activity.showDialog(ScoresSubmitActivity.DLG_DISCARD);
    }
}
