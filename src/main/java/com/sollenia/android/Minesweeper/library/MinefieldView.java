/*
 * Draws a Minesweeper board as a grid you can scroll and zoom, and turns touch, d-pad and
 * trackball input into cell touches on the GameState. offsetX and offsetY give the board pixel
 * shown at the view's top-left corner. updateLayout works out the allowed offset range from the
 * board size, the cell size and the view size, and setOffset clamps every offset to that range.
 * onDraw keeps two bitmaps. It copies the part of the previous frame that still overlaps, shifted
 * by the scroll delta, and draws only the strips that scrolling exposed plus any changed cells. A
 * Scroller animates flings and key-driven scrolls one step per onDraw. The input handlers and the
 * scroll range methods read board directly, so setBoard must run first.
 */
package com.sollenia.android.Minesweeper.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

public class MinefieldView extends View
        implements GestureDetector.OnGestureListener {

    /**
     * Cell edge lengths in pixels for the three zoom levels, indexed by zoomIndex. Cell bitmaps
     * are scaled from the 56x56 source square in cellSrcRect.
     */
    private static final int[] cellSizes = new int[]{19, 38, 56,};

    /**
     * Vibrator pattern of alternating off and on durations in milliseconds: no initial delay, then
     * five 20 ms pulses separated by 10 ms pauses. It plays once, when a touch ends the game.
     */
    private static final long[] vibratePattern =
            new long[]{0, 20, 10, 20, 10, 20, 10, 20, 10, 20};

    /**
     * Board pixel shown at the view's top-left corner. A negative value means the margin left of
     * or above the board is on screen.
     */
    float offsetX;
    float offsetY;
    /**
     * Clamp range for the offsets. updateLayout rebuilds it whenever the board, the cell size or
     * the view size changes.
     */
    private float minOffsetX;
    private float minOffsetY;
    private float maxOffsetX;
    private float maxOffsetY;
    private int zoomIndex;
    private float cellSize;

    /**
     * Previous frame, drawn at lastOffsetX/lastOffsetY. onDraw copies from it and swaps it with
     * backBitmap on every frame.
     */
    private Bitmap cacheBitmap;
    private Bitmap backBitmap;
    /**
     * Canvas bound to the bitmap being built. Between frames it still targets the bitmap that has
     * become cacheBitmap.
     */
    private Canvas drawCanvas;
    private GestureDetector longPressDetector;
    private MinefieldTheme theme;
    GameState board;
    /**
     * Set when a touch-down halts a fling, so that the tap ending that touch does not also reveal
     * a cell.
     */
    private boolean touchStoppedFling;
    /**
     * Offsets that the cached frame and visibleCells were computed for. The drawing helpers place
     * cells relative to these, not to offsetX/offsetY.
     */
    private float lastOffsetX;
    private float lastOffsetY;
    private Scroller scroller;
    /**
     * Makes the next onDraw repaint the whole view instead of reusing the cached frame.
     */
    private boolean needsRedraw;
    private Vibrator vibrator;
    private RectF dirtyRectMain = new RectF();
    private RectF dirtyRectTop = new RectF();
    private RectF dirtyRectSide = new RectF();
    /**
     * Inclusive range of board cells that were on screen in the last frame.
     */
    private Rect visibleCells = new Rect();
    private Rect cellSrcRect = new Rect(0, 0, 56, 56);
    private Rect cellRange = new Rect();
    private RectF cellDestRect = new RectF();
    /**
     * Key cursor cell. A value of -1 in both fields means the cursor is hidden.
     */
    private byte cursorX;
    private byte cursorY;
    /**
     * Set while the centre key is held, so that releasing it does not reveal the cell a second
     * time.
     */
    private boolean keyHeld;
    private GestureDetector trackballDetector;


    public MinefieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public MinefieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    /**
     * Starts at the middle zoom level (38-pixel cells) with the cursor hidden. The view is made
     * focusable so that it receives d-pad keys.
     */
    private void initView(Context context) {
        scroller = new Scroller(context);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        setHorizontalFadingEdgeEnabled(true);
        setVerticalFadingEdgeEnabled(true);
        theme = new MinefieldTheme(context);
        longPressDetector = new GestureDetector(getContext(), this);
        offsetX = 0.0f;
        offsetY = 0.0f;
        zoomIndex = 1;
        cellSize = cellSizes[zoomIndex];
        setFocusable(true);
        setFocusableInTouchMode(true);
        resetCursor();
        trackballDetector = new GestureDetector(getContext(), new TrackballListener(this));
    }


    private void resetCursor() {
        cursorX = -1;
        cursorY = -1;
    }


    /**
     * Maps a view x coordinate to a board column. With offsetX -5 and cellSize 38, x 100 gives
     * floor(95 / 38) = 2. x 2 gives floor(-3 / 38) = -1, a column off the board, which callers
     * reject with isInBoard.
     */
    private byte columnAt(float x) {
        return (byte) Math.floor((offsetX + x) / cellSize);
    }


    private byte rowAt(float y) {
        return (byte) Math.floor((offsetY + y) / cellSize);
    }


    /**
     * Taps pass instant as true; long presses and a held centre key pass false. Only the false
     * case gets the 30 ms buzz. The finished check comes after touchCell, so the pattern plays on
     * the touch that ends the game.
     */
    private void revealCell(byte cursorX, byte cursorY, boolean instant) {
        board.touchCell(cursorX, cursorY, instant);
        if (!instant) {
            vibrator.vibrate(30);
        }
        if (board.finished) {
            vibrator.vibrate(vibratePattern, -1);
        }
    }


    private boolean isInBoard(int cursorX, int cursorY) {
        return cursorX >= 0 && cursorX < board.columns &&
                cursorY >= 0 && cursorY < board.rows;
    }


    /**
     * In fling mode with a scroll still running, the step is added to that scroll's final
     * position, so repeated presses add up: offset 0, final position 38 and dx 38 give a target of
     * 76. The target is clamped, and a 500 ms scroll starts only if it differs from the current
     * rounded offset. onDraw then steps the animation.
     */
    private void flingOrScrollTo(float dx, float dy, boolean fling) {
        int x = fling && !scroller.isFinished() ?
                Math.round(scroller.getFinalX() + dx) : Math.round(offsetX + dx);
        int y = fling && !scroller.isFinished() ?
                Math.round(scroller.getFinalY() + dy) : Math.round(offsetY + dy);

        if (fling && !scroller.isFinished()) {
            scroller.abortAnimation();
        }

        x = x < Math.round(minOffsetX) ? Math.round(minOffsetX) : x;
        x = x > Math.round(maxOffsetX) ? Math.round(maxOffsetX) : x;
        y = y < Math.round(minOffsetY) ? Math.round(minOffsetY) : y;
        y = y > Math.round(maxOffsetY) ? Math.round(maxOffsetY) : y;

        int ox = Math.round(offsetX);
        int oy = Math.round(offsetY);
        if (ox != x || oy != y) {
            scroller.startScroll(ox, oy, x - ox, y - oy, 500);
            invalidate();
        }
    }


    final void moveCursor(int dx, int dy) {
        if (!board.finished) {
            // A hidden or off-screen cursor first jumps to the centre of the visible cells, and
            // then the step is applied.
            if (!isCursorVisible()) {
                int nw = (visibleCells.right - visibleCells.left) / 2;
                int nh = (visibleCells.bottom - visibleCells.top) / 2;
                cursorX = (byte) (visibleCells.left + nw);
                cursorY = (byte) (visibleCells.top + nh);
            }

            cursorX += dx;
            if (cursorX < 0) cursorX = 0;
            else if (cursorX > board.columns - 1) cursorX = (byte) (board.columns - 1);

            // Scroll amount in cells that keeps three cells between the cursor and the screen
            // edge. Take visible columns 10 to 20. cursorX 11 gives -2, a scroll left by two
            // cells. cursorX 19 gives 6, then 19 + 3 - 20 = 2, a scroll right by two. cursorX 15
            // gives 2, then -2, which becomes 0.
            int xdx = cursorX - 3 - visibleCells.left;
            if (xdx > 0) {
                xdx = cursorX + 3 - visibleCells.right;
                if (xdx < 0) xdx = 0;
            }

            cursorY += dy;
            if (cursorY < 0) cursorY = 0;
            else if (cursorY > board.rows - 1) cursorY = (byte) (board.rows - 1);

            int ydx = cursorY - 3 - visibleCells.top;
            if (ydx > 0) {
                ydx = cursorY + 3 - visibleCells.bottom;
                if (ydx < 0) ydx = 0;
            }

            flingOrScrollTo(xdx * cellSize, ydx * cellSize, false);
            invalidate();
        }
        else {
            // On a finished board the cursor is hidden. Arrow keys then pan the view by whole
            // cells, using the fling mode so that steps add up.
            flingOrScrollTo(dx * cellSize, dy * cellSize, true);
        }
    }


    /**
     * Called when the centre key auto-repeats, meaning it is held. It reveals the cell the same
     * way a long press does and marks the key as held.
     */
    final void pressCursor() {
        keyHeld = true;
        if (isCursorVisible()) {
            revealCell(cursorX, cursorY, false);
            invalidate();
        }
    }


    /**
     * A short press reveals the cell the same way a tap does. After a held press the reveal has
     * already happened, so only the flag is cleared. On a finished board isCursorVisible is false,
     * so the release becomes a click.
     */
    final void releaseCursor() {
        if (!keyHeld) {
            if (isCursorVisible()) {
                revealCell(cursorX, cursorY, true);
                invalidate();
            }
            else if (board.finished) {
                performClick();
            }
        }
        keyHeld = false;
    }


    /**
     * Always false on a finished board. It is also false after resetCursor, because the cursor is
     * then -1 and visibleCells never starts below 0.
     */
    private boolean isCursorVisible() {
        return !board.finished &&
                cursorX >= visibleCells.left && cursorX <= visibleCells.right &&
                cursorY >= visibleCells.top && cursorY <= visibleCells.bottom;
    }


    public final float getOffsetX() {
        return offsetX;
    }


    public final float getOffsetY() {
        return offsetY;
    }


    /**
     * Clamps first, then rounds to whole pixels, and invalidates only when the offset really
     * changes. Dragging, layout updates and every scroller step all go through here.
     */
    public final void setOffset(float offsetX, float offsetY) {
        float x = offsetX < minOffsetX ? minOffsetX : offsetX > maxOffsetX ? maxOffsetX : offsetX;
        float y = offsetY < minOffsetY ? minOffsetY : offsetY > maxOffsetY ? maxOffsetY : offsetY;
        x = Math.round(x);
        y = Math.round(y);
        if (this.offsetX != x || this.offsetY != y) {
            this.offsetX = x;
            this.offsetY = y;
            invalidate();
        }
    }


    public final int getZoomIndex() {
        return zoomIndex;
    }


    /**
     * Values above the last index are capped. Only zoomIndex and cellSize change here. The bounds,
     * offsets and text sizes stay as they are until the next updateLayout, for example from
     * setBoard or onSizeChanged.
     */
    public final void setZoomIndex(int value) {
        zoomIndex = value > cellSizes.length - 1 ? cellSizes.length - 1 : value;
        cellSize = cellSizes[zoomIndex];
    }


    /**
     * A new board starts with its top-left corner at the margins, 5 pixels in from the left and 53
     * pixels down. updateLayout then clamps or centres these offsets.
     */
    public final void setBoard(GameState value) {
        if (board != value) {
            board = value;
            // initialize offsets
            offsetX = -5;
            offsetY = -53;
            updateLayout();
            invalidate();
        }
    }


    @Override
    protected int computeHorizontalScrollExtent() {
        return Math.round(getWidth());
    }


    /**
     * A negative offset only shows margin, so the scrollbar reports it as 0.
     */
    @Override
    protected int computeHorizontalScrollOffset() {
        int offset = Math.round(offsetX);
        return offset < 0 ? 0 : offset;
    }


    @Override
    protected int computeHorizontalScrollRange() {
        return Math.round(board.columns * cellSize);
    }


    @Override
    protected int computeVerticalScrollExtent() {
        return Math.round(getHeight());
    }


    @Override
    protected int computeVerticalScrollOffset() {
        int offset = Math.round(offsetY);
        return offset < 0 ? 0 : offset;
    }


    @Override
    protected int computeVerticalScrollRange() {
        return Math.round(board.rows * cellSize);
    }


    /**
     * Keeps the board point at the centre of the view fixed across a zoom. Example: width 480,
     * offsetX 100, zooming from 38 to 56 gives (100 + 240) * 56 / 38 - 240 ≈ 261.
     */
    private void rescaleOffsets(float cellSizePrev) {
        float ratio = cellSize / cellSizePrev;
        float offset = getWidth() / 2;
        offsetX = ratio * (offsetX + offset) - offset;
        offset = getHeight() / 2;
        offsetY = ratio * (offsetY + offset) - offset;
    }


    /**
     * Sets the clamp bounds with a 5-pixel margin at each side and a 53-pixel margin at top and
     * bottom. A board smaller than the view gets one fixed offset that centres it.
     */
    private void updateLayout() {
        // calculate width range
        float width = board.columns * cellSize + 5 + 5;
        float currentWidth = getWidth();
        if (width > currentWidth) {
            minOffsetX = -5;
            maxOffsetX = width - currentWidth - 5;
        }
        else {
            // Example: 9 columns at 38 pixels give a width of 352. In a 480-pixel view the offset
            // is -(128) / 2 - 5 = -69, so the board spans x 69 to 411, leaving 69 pixels on each
            // side.
            minOffsetX = -(currentWidth - width) / 2 - 5;
            maxOffsetX = minOffsetX;
        }

        // calculate height range
        float height = board.rows * cellSize + 53 + 53;
        float currentHeight = getHeight();
        if (height > currentHeight) {
            minOffsetY = -53;
            maxOffsetY = height - currentHeight - 53;
        }
        else {
            minOffsetY = -(currentHeight - height) / 2 - 53;
            maxOffsetY = minOffsetY;
        }

        // update text sizes
        MinefieldTheme t = theme;
        float cellSize = this.cellSize;
        for (int i = 0; i < t.numberPaints.length; i++) {
            // Number text is 80% of the cell edge, which matches the baseline placed at 0.8 of the
            // cell height in drawCell.
            t.numberPaints[i].setTextSize(0.8f * cellSize);
        }

        // Clamps the current offset again so it fits the new bounds.
        setOffset(offsetX, offsetY);

        // The cached pixels were drawn with the old layout, so the next frame repaints everything.
        needsRedraw = true;
    }


    public final boolean canZoomIn() {
        return zoomIndex < cellSizes.length - 1;
    }


    public final boolean canZoomOut() {
        return zoomIndex > 0;
    }


    public final void zoomIn() {
        if (canZoomIn()) {
            // The old size is kept because rescaleOffsets needs the ratio. updateLayout must
            // follow to clamp the rescaled offsets.
            float cellSizeOld = this.cellSize;
            zoomIndex++;
            cellSize = cellSizes[zoomIndex];
            rescaleOffsets(cellSizeOld);
            updateLayout();
            invalidate();
        }
    }


    public final void zoomOut() {
        if (canZoomOut()) {
            float cellSizeOld = this.cellSize;
            zoomIndex--;
            cellSize = cellSizes[zoomIndex];
            rescaleOffsets(cellSizeOld);
            updateLayout();
            invalidate();
        }
    }


    /**
     * Makes the next onDraw do a full repaint. It does not invalidate the view by itself.
     */
    public final void markDirty() {
        needsRedraw = true;
    }


    /**
     * Turns a view rectangle into an inclusive cell range at lastOffsetX/lastOffsetY, clamped to
     * the board. With offset 0 and 38-pixel cells, view x 0 to 480 covers columns 0 to 12, or
     * fewer on a narrower board.
     */
    private void computeVisibleCells(
            Rect dest, float left, float top, float right, float bottom) {
        int l = (int) ((left + lastOffsetX) / cellSize);
        int t = (int) ((top + lastOffsetY) / cellSize);
        int r = (int) ((right + lastOffsetX) / cellSize);
        int b = (int) ((bottom + lastOffsetY) / cellSize);
        l = l < 0 ? 0 : l;
        t = t < 0 ? 0 : t;
        r = r > board.columns - 1 ? board.columns - 1 : r;
        b = b > board.rows - 1 ? board.rows - 1 : b;
        dest.set(l, t, r, b);
    }


    /**
     * Paints one rectangle of the back bitmap from scratch: grid lines across the covering cells,
     * then every one of those cells. The caller clips to the rectangle, so cells that stick out of
     * it are cut off.
     */
    private void drawRegion(RectF rect) {
        computeVisibleCells(cellRange, rect.left, rect.top, rect.right, rect.bottom);

        // draw grid
        float left = cellRange.left * cellSize - lastOffsetX;
        float top = cellRange.top * cellSize - lastOffsetY;
        float right = ((float) cellRange.right + 1) * cellSize - lastOffsetX;
        float bottom = ((float) cellRange.bottom + 1) * cellSize - lastOffsetY;

        final float gridWidth = cellSize;
        for (float x = left; x <= right; x += gridWidth) {
            drawCanvas.drawLine(x, top, x, bottom, theme.gridPaint);
        }

        final float gridHeight = cellSize;
        for (float y = top; y <= bottom; y += gridHeight) {
            drawCanvas.drawLine(left, y, right, y, theme.gridPaint);
        }

        // Cells are drawn without clearing, because the back bitmap was erased at the start of the
        // frame.
        for (int x = cellRange.left; x <= cellRange.right; x++) {
            for (int y = cellRange.top; y <= cellRange.bottom; y++) {
                drawCell(x, y, false);
            }
        }
    }


    /**
     * Draws one cell at its position for lastOffset. With clear set, it first wipes the cell to
     * transparent and then redraws the left and top grid lines that the wipe removed.
     */
    private void drawCell(int x, int y, boolean clear) {
        float left = x * cellSize - lastOffsetX;
        float top = y * cellSize - lastOffsetY;
        float right = left + cellSize;
        float bottom = top + cellSize;

        if (clear) {
            drawCanvas.save();
            drawCanvas.clipRect(left, top, right, bottom);
            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawCanvas.restore();
            drawCanvas.drawLine(left, top, left, bottom, theme.gridPaint);
            drawCanvas.drawLine(left, top, right, top, theme.gridPaint);
        }

        // Cell codes drawn as bitmaps: -1 closed, -2 flag, -3 mine, -4 wrong flag, -5 exploded
        // mine. Positive values are drawn as text. Any other value, such as 0, shows only the
        // grid.
        byte gameState = board.cells[x][y];

        Bitmap graphic = null;
        switch (gameState) {
            case -1:
                graphic = theme.closedBitmap;
                break;
            case -3:
                graphic = theme.mineBitmap;
                break;
            case -5:
                graphic = theme.explodedMineBitmap;
                break;
            case -4:
                graphic = theme.wrongFlagBitmap;
                break;
            case -2:
                graphic = theme.flagBitmap;
                break;
        }

        if (graphic != null) {
            cellDestRect.set(left, top, right, bottom);
            drawCanvas.drawBitmap(graphic, cellSrcRect, cellDestRect, theme.bitmapPaint);
        }

        if (gameState > 0) {
            // A count n uses numberPaints[n - 1]. The x position is the horizontal middle of the
            // cell, and the baseline sits 80% of the way down.
            drawCanvas.drawText(String.valueOf(gameState),
                    left + cellSize / 2, top + cellSize * 0.8f,
                    theme.numberPaints[gameState - 1]);
        }
    }


    /**
     * The bounds depend on the view size, so they are rebuilt. The next onDraw then repaints
     * everything.
     */
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        updateLayout();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (board != null) {
            int w = canvas.getWidth();
            int h = canvas.getHeight();

            // Buffers that no longer match the canvas size are recycled. A missing cache then
            // forces a full repaint.
            if (cacheBitmap != null) {
                if (cacheBitmap.getWidth() != w || cacheBitmap.getHeight() != h) {
                    cacheBitmap.recycle();
                    cacheBitmap = null;
                }
            }
            if (backBitmap != null) {
                if (backBitmap.getWidth() != w || backBitmap.getHeight() != h) {
                    backBitmap.recycle();
                    backBitmap = null;
                }
            }
            if (backBitmap == null) {
                backBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            // Clears to transparent, so any area not painted this frame shows nothing left over
            // from the older frame this bitmap last held.
            backBitmap.eraseColor(0);

            // calculate dirty regions
            float width = (float) getWidth();
            float height = (float) getHeight();
            float dx = offsetX - lastOffsetX;
            float dy = offsetY - lastOffsetY;
            // Full repaint: the whole view is treated as a single strip that must be drawn fresh.
            if (cacheBitmap == null || needsRedraw || drawCanvas == null) {
                dirtyRectMain.setEmpty();
                dirtyRectTop.set(0, 0, width, height);
                dirtyRectSide.setEmpty();
            }
            else {
                // first redraw modified cells on background
                int i = 0, n = board.changedCells.size();
                while (i < n) {
                    Cell cell = (Cell) board.changedCells.get(i);
                    if (cell.x >= visibleCells.left && cell.x <= visibleCells.right &&
                            cell.y >= visibleCells.top && cell.y <= visibleCells.bottom) {
                        drawCell((int) cell.x, (int) cell.y, true);
                    }
                    i++;
                }
                board.changedCells.clear();

                // Splits the view into the part that overlaps the previous frame (main) and the
                // strips that scrolling exposed: a full-width top or bottom strip of height |dy|
                // and a side strip of width |dx|. Example, a 480x800 view with dx 10 and dy -4:
                // top (0,0,480,4), side (470,4,480,800), main (0,4,470,800).
                if (dy < 0) {
                    dirtyRectTop.set(0, 0, width, -dy);
                    if (dx < 0) {
                        dirtyRectSide.set(0, -dy, -dx, height);
                        dirtyRectMain.set(-dx, -dy, width, height);
                    }
                    else {
                        dirtyRectSide.set(width - dx, -dy, width, height);
                        dirtyRectMain.set(0, -dy, width - dx, height);
                    }
                }
                else {
                    dirtyRectTop.set(0, height - dy, width, height);
                    if (dx < 0) {
                        dirtyRectSide.set(0, 0, -dx, height - dy);
                        dirtyRectMain.set(-dx, 0, width, height - dy);
                    }
                    else {
                        dirtyRectSide.set(width - dx, 0, width, height - dy);
                        dirtyRectMain.set(0, 0, width - dx, height - dy);
                    }
                }
            }

            if (drawCanvas == null) {
                drawCanvas = new Canvas(backBitmap);
            }
            else {
                drawCanvas.setBitmap(backBitmap);
            }

            // Updated after dx and dy are taken but before drawRegion, which places cells at the
            // new offset.
            lastOffsetX = offsetX;
            lastOffsetY = offsetY;

            if (!dirtyRectMain.isEmpty()) {
                drawCanvas.save();
                drawCanvas.clipRect(dirtyRectMain);
                // Shifting by -dx, -dy moves each old pixel to its new place. With dx 10, old x 10
                // lands at x 0.
                drawCanvas.drawBitmap(cacheBitmap, -dx, -dy, theme.bitmapPaint);
                drawCanvas.restore();
            }
            if (!dirtyRectTop.isEmpty()) {
                drawCanvas.save();
                drawCanvas.clipRect(dirtyRectTop);
                drawRegion(dirtyRectTop);
                drawCanvas.restore();
            }
            if (!dirtyRectSide.isEmpty()) {
                drawCanvas.save();
                drawCanvas.clipRect(dirtyRectSide);
                drawRegion(dirtyRectSide);
                drawCanvas.restore();
            }

            canvas.drawBitmap(backBitmap, 0, 0, theme.bitmapPaint);
            // Recomputed for the new offset. The cursor checks and the next frame's changed-cell
            // pass both use it.
            computeVisibleCells(visibleCells, 0, 0, width, height);

            // swap bitmaps
            Bitmap temp = cacheBitmap;
            cacheBitmap = backBitmap;
            backBitmap = temp;

            needsRedraw = false;

            // The cursor is drawn straight onto the screen canvas, not into the cached frame, so
            // it never has to be removed from the buffer.
            if (isCursorVisible()) {
                float x = cursorX * cellSize - offsetX;
                float y = cursorY * cellSize - offsetY;
                cellDestRect.set(x, y, x + cellSize, y + cellSize);
                canvas.drawBitmap(theme.cursorBitmap, cellSrcRect, cellDestRect, theme.bitmapPaint);
            }

            // Each animation step invalidates, also when setOffset keeps the offset, and so
            // triggers the next onDraw until the scroller finishes.
            if (scroller.computeScrollOffset()) {
                setOffset(scroller.getCurrX(), scroller.getCurrY());
                invalidate();
            }
        }
    }


    /**
     * Touching during a fling stops it. Returning true keeps the detector sending the rest of the
     * gesture.
     */
    public boolean onDown(MotionEvent e) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            touchStoppedFling = true;
        }
        return true;
    }


    /**
     * Flinging only works on a finished board. The velocities are negated because the offset moves
     * opposite to the finger. The scroller is bounded by the same clamp range as the offsets.
     */
    public boolean onFling(
            MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (board.finished) {
            scroller.fling(Math.round(offsetX), Math.round(offsetY),
                    Math.round(-velocityX), Math.round(-velocityY),
                    Math.round(minOffsetX), Math.round(maxOffsetX),
                    Math.round(minOffsetY), Math.round(maxOffsetY));
            invalidate();
            return true;
        }
        return false;
    }


    /**
     * Any touch hides the key cursor. A long press reveals with instant false, the same as a held
     * centre key.
     */
    public void onLongPress(MotionEvent e) {
        resetCursor();
        if (!board.finished) {
            byte cursorX = columnAt(e.getX());
            byte cursorY = rowAt(e.getY());
            if (isInBoard(cursorX, cursorY)) {
                revealCell(cursorX, cursorY, false);
                invalidate();
            }
        }
    }


    /**
     * distanceX is the previous finger position minus the current one, so dragging left raises the
     * offset and the board follows the finger. Dragging works whether or not the game is finished.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float
            distanceX, float distanceY) {
        setOffset(offsetX + distanceX, offsetY + distanceY);
        return true;
    }


    public void onShowPress(MotionEvent e) {
    }


    /**
     * The tap that stopped a fling is swallowed and clears the flag. Otherwise a tap on the board
     * reveals with instant true.
     */
    public boolean onSingleTapUp(MotionEvent e) {
        resetCursor();
        if (touchStoppedFling) {
            touchStoppedFling = false;
            return true;
        }
        else if (!board.finished) {
            byte cursorX = columnAt(e.getX());
            byte cursorY = rowAt(e.getY());
            if (isInBoard(cursorX, cursorY)) {
                revealCell(cursorX, cursorY, true);
                invalidate();
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Long press is turned off while the scroller runs, so holding a finger down to stop a
        // fling cannot reveal a cell.
        longPressDetector.setIsLongpressEnabled(scroller.isFinished());
        return longPressDetector.onTouchEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                moveCursor(0, -1);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveCursor(-1, 0);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveCursor(0, 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveCursor(1, 0);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // A repeat count of 1 means the key was held long enough to auto-repeat. Later
                // repeats are ignored, so the held action fires only once.
                if (keyEvent.getRepeatCount() == 1) {
                    pressCursor();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, keyEvent);
        }
    }


    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                releaseCursor();
                return true;
            default:
                return super.onKeyUp(keyCode, keyEvent);
        }
    }


    /**
     * Trackball motion goes to its own detector, built with a TrackballListener, instead of to the
     * touch handlers.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return trackballDetector.onTouchEvent(event);
    }
}
