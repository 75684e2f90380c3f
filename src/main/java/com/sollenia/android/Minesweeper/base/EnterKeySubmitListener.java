/*
 * Lets the keyboard's send action on the comment field submit the score, but only once the name
 * field holds non-blank text; otherwise focus moves back to the name field.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EnterKeySubmitListener implements TextView.OnEditorActionListener {

    final ScoresSubmitActivity activity;

    EnterKeySubmitListener(ScoresSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (activity.nameEdit.getText().toString().trim().length() > 0) {
                activity.submitScore();
            } else {
                activity.nameEdit.requestFocus();
            }
            // Returning true marks the send action as handled in both branches; any other action
            // returns false and keeps its default handling.
            return true;
        }
        return false;
    }
}
