/*
 * Forwards each response from ScoresTableActivity's history loader, a body or null on failure, to
 * onHistoryLoaded along with its request id.
 */
package com.sollenia.android.Minesweeper.base;

class HistoryResponseListener implements ResponseListener {

    final ScoresTableActivity activity;

    HistoryResponseListener(ScoresTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(int requestId, String response) {
        activity.onHistoryLoaded(requestId, response);
    }
}
