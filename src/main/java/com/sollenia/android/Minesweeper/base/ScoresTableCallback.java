package com.sollenia.android.Minesweeper.base;

class ScoresTableCallback implements ResponseListener {

    final ScoresTableActivity activity;

    ScoresTableCallback(ScoresTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(int requestId, String response) {
        activity.onHistoryLoaded(requestId, response);
    }
}
