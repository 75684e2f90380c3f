/*
 * Flips the scores table's verified-only checkbox whenever the view it is attached to is clicked,
 * so that view acts as a second toggle for it.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;

class CheckboxToggleClickListener implements View.OnClickListener {

    final ScoresTableActivity activity;

    CheckboxToggleClickListener(ScoresTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onlyVerifiedCheckBox.setChecked(!activity.onlyVerifiedCheckBox.isChecked());
    }
}
