/*
 * Animates 50 filled circles drifting down the view. Positions are kept in 0-to-1 units and scaled
 * to the view's size when drawn, while radii are in pixels. startAnimation sets up the particles
 * and posts a FrameTask. Each advanceFrame moves the particles, redraws and reposts itself 40 ms
 * later, and detaching from the window removes the pending task.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.view.View;

import java.util.Random;

public class ParticleView extends View
{
    private Random random;
    private Handler handler;
    private Runnable frameTask;
    private Particle[] particles;
    private Paint particlePaint;

    public ParticleView(Context context)
    {
        super(context);
    }

    private void resetParticles()
    {
        int x;
        Particle p;

        for (x = 0; x < particles.length; x++)
        {
            p = particles[x];
            if (p == null)
            {
                particles[x] = p = new Particle(this);
            }

            p.x = random.nextFloat();
            // Starting heights lie between -1 and 0, above the view, so particles enter at
            // staggered times. Radii run from 1 to 5 pixels.
            p.y = -random.nextFloat();
            p.radius = 1 + 4 * random.nextFloat();
        }
    }

    final void advanceFrame()
    {
        int i;
        Particle p;
        for (i = 0; i < particles.length; i++)
        {
            p = particles[i];

            // Larger particles fall faster, by 0.003 of the height per pixel of radius each frame.
            // A 5-pixel particle crosses in about 67 frames, near 2.7 seconds at 40 ms each.
            p.y += 0.003d * p.radius;
            // Sideways jitter is uniform between -0.003 and 0.003 of the width.
            p.x += 0.006d * random.nextFloat() - 0.003d;

            if (p.y > 1)
            {
                // A particle that leaves the bottom restarts at the top with a new column and
                // size.
                p.y = 0;
                p.x = random.nextFloat();
                p.radius = 1 + 4 * random.nextFloat();
            }
        }

        invalidate();

        // Removing the task first keeps at most one frame pending.
        handler.removeCallbacks(frameTask);
        handler.postDelayed(frameTask, 40);
    }

    public void startAnimation()
    {
        if (random == null)
        {
            random = new Random();
        }

        if (particlePaint == null)
        {
            particlePaint = new Paint();
            particlePaint.setStyle(Style.FILL);
            particlePaint.setColor(0xBBFFFFFF);
            particlePaint.setAntiAlias(true);
        }

        if (particles == null)
        {
            particles = new Particle[50];
        }

        resetParticles();

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the UI thread.
        handler = new Handler();
        frameTask = new FrameTask(this);

        invalidate();

        handler.postDelayed(frameTask, 40);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // The screen is gone: the frame loop stops with it.
        handler.removeCallbacks(frameTask);
    }

    @Override
    protected void onDraw(Canvas c)
    {
        super.onDraw(c);

        // Draws nothing until startAnimation has built the particles.
        if (particles == null)
        {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        Particle p;
        for (int x = 0; x < particles.length; x++)
        {
            p = particles[x];

            c.drawCircle(p.x * width, p.y * height, p.radius, particlePaint);
        }
    }
}
