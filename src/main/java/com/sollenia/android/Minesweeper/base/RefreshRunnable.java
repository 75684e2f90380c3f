/*
 * Calls requestConfig on the given AppConfigUpdater each time it is run.
 */
package com.sollenia.android.Minesweeper.base;

class RefreshRunnable implements Runnable {

    final AppConfigUpdater target;

    RefreshRunnable(AppConfigUpdater target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.requestConfig();
    }
}
