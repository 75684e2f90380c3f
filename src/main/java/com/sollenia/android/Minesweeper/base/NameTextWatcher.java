/*
 * Watches ScoresSubmitActivity's name field and updates its okButton after each edit. Only
 * afterTextChanged does any work.
 */
package com.sollenia.android.Minesweeper.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables OK only while the trimmed name is not empty.
 */
class NameTextWatcher implements TextWatcher {
    final ScoresSubmitActivity activity;

    NameTextWatcher(ScoresSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A name made only of spaces trims to length 0 and leaves OK disabled, while " a " enables
        // it.
        activity.okButton.setEnabled(s.toString().trim().length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
