/*
 * Sends the score when the OK button is clicked; submitScore ignores clicks while a submit is
 * already running.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

    final ScoresSubmitActivity activity;

    SubmitClickListener(ScoresSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    	activity.submitScore();
    }
}
