/*
 * Runnable that ParticleView's Handler posts; each run advances one animation frame.
 */
package com.sollenia.android.Minesweeper.base;

class FrameTask implements Runnable
{
    final ParticleView view;

    FrameTask(ParticleView view)
    {
        this.view = view;
    }

    public void run()
    {
        this.view.advanceFrame();
    }
}
