/*
 * Call tick once per drawn frame. Each window of at least a second logs frames times 1000 over the
 * elapsed ms, so 45 frames in 1500 ms logs 30 fps.
 */
package com.sollenia.android.Minesweeper.base;

import android.os.SystemClock;
import android.util.Log;

/**
 * Counts drawn frames and logs the rate once a second.
 */
class FpsCounter
{
    private long start = SystemClock.uptimeMillis();
    private int frames;

    public void tick()
    {
        frames++;
        long now = SystemClock.uptimeMillis();
        if (now - start >= 1000)
        {
            Log.d("FpsCounter", (frames * 1000 / (now - start)) + " fps");
            frames = 0;
            start = now;
        }
    }
}
