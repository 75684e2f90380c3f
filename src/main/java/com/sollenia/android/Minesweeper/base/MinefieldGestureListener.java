/*
 * Turns touch gestures on MinefieldView into cursor actions. A long press presses the cursor and a
 * single tap releases it. Scrolling moves the cursor while play continues; once the game is
 * finished, it pans the visible area instead. Flings and show-press are ignored.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.GestureDetector;
import android.view.MotionEvent;

class MinefieldGestureListener implements GestureDetector.OnGestureListener
{
    final MinefieldView view;

    MinefieldGestureListener(MinefieldView view)
    {
        this.view = view;
    }

    public boolean onDown(MotionEvent e)
    {
        return true;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy)
    {
        return false;
    }

    public void onLongPress(MotionEvent e)
    {
        this.view.pressCursor();
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
    {
        if (this.view.minefield.finished)
        {
            // dx and dy are the scroll distances since the previous event, added to the current
            // top-left corner of the visible rect.
            float left = this.view.visibleRectLeft + dx;
            float top = this.view.visibleRectTop + dy;
            this.view.setVisibleRect(left, top);
        }
        else
        {
            // Distances are rounded to whole pixels before the cursor moves.
            this.view.moveCursor(Math.round(dx), Math.round(dy));
        }
        
        return true;
    }

    public void onShowPress(MotionEvent e)
    {
    }

    public boolean onSingleTapUp(MotionEvent e)
    {
        this.view.releaseCursor();
        return true;
    }
}
