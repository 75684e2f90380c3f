/*
 * Animates 50 falling snowflakes as translucent white anti-aliased circles. Each flake keeps x and
 * y as fractions of the view's width and height, with size as its radius in pixels. start creates
 * the state and posts frameTask every 40 ms. advanceFrame moves the flakes, invalidates the view
 * and posts frameTask again. onDraw draws nothing until start has run, and detaching the view
 * stops the loop.
 */
package com.sollenia.android.Minesweeper.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class NewYearView extends View {

    Snowflake[] snowflakes;
    Random random;
    Handler handler;
    Runnable frameTask;
    private Paint paint;

    public NewYearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public NewYearView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    // Moves the snowflakes one step down, respawns those that left the view and schedules the next frame.
    static void advanceFrame(NewYearView view) {
        for (int i = 0; i < view.snowflakes.length; i++) {
            Snowflake flake = view.snowflakes[i];
            // Bigger flakes fall faster: a flake of size 5 moves 0.015 of the height per frame,
            // and one of size 1 moves 0.003.
            flake.y = (float) (flake.y + flake.size * 0.003);
            // Random sideways drift of up to 0.003 of the width in either direction.
            flake.x = (float) (flake.x + (0.006 * view.random.nextFloat() - 0.003));
            if (flake.y > 1.0F) {
                flake.y = 0.0F;
                flake.x = view.random.nextFloat();
                flake.size = 4.0F * view.random.nextFloat() + 1.0F;
            }
        }
        view.invalidate();
        // Removing the task before posting it leaves at most one pending frame on this handler.
        view.handler.removeCallbacks(view.frameTask);
        view.handler.postDelayed(view.frameTask, 40L);
    }


    private void randomizeSnowflakes() {
        for (int i = 0; i < snowflakes.length; ++i) {
            Snowflake flake = snowflakes[i];
            if (flake == null) {
                snowflakes[i] = flake = new Snowflake(this);
            }
            flake.x = random.nextFloat();
            // A negative y starts each flake above the top edge, so the flakes enter the screen at
            // staggered times.
            flake.y = -random.nextFloat();
            flake.size = 1 + 4 * random.nextFloat();
        }
    }


    public final void start() {
        if (random == null) {
            random = new Random();
        }
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xBBFFFFFF);
            paint.setAntiAlias(true);
        }
        if (snowflakes == null) {
            // The array is created only once. randomizeSnowflakes fills any empty slots and
            // re-randomizes the ones already there.
            snowflakes = new Snowflake[50];
        }
        randomizeSnowflakes();
        handler = new Handler();
        frameTask = new NewYearAnimator(this);
        invalidate();
        handler.postDelayed(frameTask, 40);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The screen is gone: the frame loop stops with it.
        if (handler != null) {
            handler.removeCallbacks(frameTask);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Snowflake[] flakes = snowflakes;
        if (flakes != null) {
            int width = getWidth();
            int height = getHeight();
            Paint p = paint;
            for (int i = 0; i < flakes.length; i++) {
                Snowflake flake = flakes[i];
                canvas.drawCircle(flake.x * width, flake.y * height, flake.size, p);
            }
        }
    }
}
