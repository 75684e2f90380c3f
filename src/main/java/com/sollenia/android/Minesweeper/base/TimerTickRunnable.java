/*
 * Repeating timer tick: each run refreshes the activity's time text and reposts itself after
 * getTimerDelay milliseconds.
 */
package com.sollenia.android.Minesweeper.base;

import android.os.SystemClock;

class TimerTickRunnable implements Runnable {
	
	final GameActivity owner;

	TimerTickRunnable(GameActivity owner) {
		this.owner = owner;
	}

	public void run() {
		owner.updateTimeText();
		// The loop keeps going until something removes this runnable from the handler.
		owner.handler.postAtTime(this, SystemClock.uptimeMillis() + owner.getTimerDelay());
	}
}
