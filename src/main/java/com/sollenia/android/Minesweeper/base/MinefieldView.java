/*
 * Draws a scrollable, zoomable minesweeper board and turns touch, trackball and D-pad input into
 * cell clicks on the Minefield it is given. The scroll position is kept in visibleRectLeft and
 * visibleRectTop as pixel offsets of the view's top-left corner from the first cell, negative
 * while a margin shows, and is clamped by setVisibleRect or a Scroller animation to bounds that
 * updateBounds derives from board size, view size and cellSize. Each onDraw recomputes
 * visibleCells, which the key cursor logic then reads. Input and scroll paths read minefield
 * without a null check, so setMinefield must come first.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

public class MinefieldView extends View implements GestureDetector.OnGestureListener {
	/**
	 * vibrate pattern played when the game is finished
	 */
	private static final long[] vibratePattern = { 0, 30, 70, 30 };

	/**
	 * Margins in pixels; static, so all instances share them and each initView rewrites them from
	 * density.
	 */
	private static float boardMarginTop;
	private static float boardMarginBottom;
	private static float boardMarginLeft;
	private static float boardMarginRight;

	GestureDetector gestureDetector;

	Minefield minefield;
	/**
	 * Cursor cell for D-pad and trackball play; -1 in both means no cursor.
	 */
	private byte cursorColumn;
	private byte cursorRow;
	/**
	 * Set once the center key has been held long enough to act on press, so its release does not
	 * select again.
	 */
	private boolean centerKeyDown;
	private FpsCounter frameTimer;
	private float density;
	/**
	 * Zoom steps in dp; cellSize is the chosen step times density, rounded, so 38 at density 1.5
	 * gives 57 px.
	 */
	private int[] cellSizeValues = new int[] { 19, 38, 56 };
	private int cellSizeIndex;
	private float cellSize;
	private MinefieldBitmaps resources;
	private Scroller scroller;
	/**
	 * Set when a touch stops a running animation, so the tap that stopped it is not taken as a
	 * cell click.
	 */
	private boolean scrollStoppedByTouch;
	private float minScrollX;
	private float maxScrollX;
	private float minScrollY;
	private float maxScrollY;
	/**
	 * Inclusive cell index range drawn in the last onDraw, reused by the cursor logic.
	 */
	private Rect visibleCells = new Rect();
	Vibrator vibrator;
	boolean vibratorEnabled = true;
	float visibleRectLeft;
	float visibleRectTop;
	GestureDetector trackballDetector;

	public MinefieldView(Context context) {
		super(context);

		initView(context);
	}

	public MinefieldView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public MinefieldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	/**
	 * Math.floor rather than an int cast keeps a touch in the left margin negative: with
	 * visibleRectLeft -5, x 2 and cellSize 57 the result is -1, which isValidCell rejects, while
	 * truncation would give column 0.
	 */
	private byte columnAt(float x) {
		return (byte) Math.floor((visibleRectLeft + x) / cellSize);
	}

	/**
	 * States without a bitmap return null, so drawCell draws only the grid line and, for positive
	 * states, the digit.
	 */
	private Bitmap bitmapForState(byte cellState) {
		switch (cellState) {
		case Minefield.STATE_MINE:
			return resources.mineImage;
		case Minefield.STATE_MINE_WRONG:
			return resources.wrongMarkImage;
		case Minefield.STATE_FLAGGED:
			return resources.markImage;
		case Minefield.STATE_HIDDEN:
			return resources.cellImage;
		case Minefield.STATE_MINE_HIT:
			return resources.minePlainImage;
		default:
			return null;
		}
	}

	/**
	 * Long presses and held center keys pass userInitiated false and get a short vibration; a
	 * click that ends the game also plays the finish pattern.
	 */
	private void selectCell(byte column, byte row, boolean userInitiated) {
		minefield.clickCell(column, row, userInitiated);

		if (!userInitiated) {
			vibrate(30);
		}
		if (minefield.finished) {
			vibratePattern(vibratePattern);
		}
	}

	/**
	 * Clamps to the bounds from updateBounds, rounds to whole pixels and redraws only when the
	 * offset actually changes.
	 */
	public void setVisibleRect(float scrollX, float scrollY) {
		if (scrollX < minScrollX) {
			scrollX = minScrollX;
		} else if (scrollX > maxScrollX) {
			scrollX = maxScrollX;
		}
		if (scrollY < minScrollY) {
			scrollY = minScrollY;
		} else if (scrollY > maxScrollY) {
			scrollY = maxScrollY;
		}
		// snap to whole pixels
		scrollX = Math.round(scrollX);
		scrollY = Math.round(scrollY);

		if (visibleRectLeft != scrollX || visibleRectTop != scrollY) {
			visibleRectLeft = scrollX;
			visibleRectTop = scrollY;
			invalidate();
		}
	}

	/**
	 * Animates the scroll by dx, dy over 500 ms. With addToScroll and an animation still running,
	 * the delta is added to that animation's target, so three quick one-cell moves end three cells
	 * away instead of each restarting from a mid-animation position.
	 */
	private void scrollByAnimated(float dx, float dy, boolean addToScroll) {
		int scrollX;
		int scrollY;
		if (!addToScroll || scroller.isFinished()) {
			scrollX = Math.round(visibleRectLeft + dx);
			scrollY = Math.round(visibleRectTop + dy);
		} else {
			scrollX = Math.round(scroller.getFinalX() + dx);
			scrollY = Math.round(scroller.getFinalY() + dy);
			scroller.abortAnimation();
		}

		// pre-correct x&y so scroller knows final position
		int minScrollX = Math.round(this.minScrollX);
		if (scrollX < minScrollX) {
			scrollX = minScrollX;
		}
		int maxScrollX = Math.round(this.maxScrollX);
		if (scrollX > maxScrollX) {
			scrollX = maxScrollX;
		}
		int minScrollY = Math.round(this.minScrollY);
		if (scrollY < minScrollY) {
			scrollY = minScrollY;
		}
		int maxScrollY = Math.round(this.maxScrollY);
		if (scrollY > maxScrollY) {
			scrollY = maxScrollY;
		}

		// No animation starts when the clamped target equals the current position, as at a board
		// edge.
		int fromX = Math.round(visibleRectLeft);
		int fromY = Math.round(visibleRectTop);
		if (fromX != scrollX || fromY != scrollY) {
			scroller.startScroll(fromX, fromY, scrollX - fromX, scrollY
					- fromY, 500);
			invalidate();
		}
	}

	private void drawCell(int column, int row, Canvas canvas) {
		float x = column * cellSize - visibleRectLeft;
		float y = row * cellSize - visibleRectTop;

		int cellState = minefield.cells[column][row];
		Bitmap cellBitmap = bitmapForState((byte) cellState);

		if (cellBitmap != null) {
			canvas.drawBitmap(cellBitmap, x, y, resources.bitmapPaint);
		}

		// Positive states are drawn as digits centered horizontally with the baseline at 80% of
		// the cell height; numberPaints is indexed from zero, so state 1 uses numberPaints[0].
		if (cellState > 0) {
			canvas.drawText(String.valueOf(cellState), x + (cellSize / 2f), y
					+ (cellSize * 0.8f), resources.numberPaints[cellState - 1]);
		}
	}

	private void vibrate(long milliseconds) {
		if (!vibratorEnabled) {
			return;
		}
		vibrator.vibrate(milliseconds);
	}

	/**
	 * Density must be read before the margins and setCellSizeIndex use it. The zero scroll set
	 * here is replaced by setMinefield, and clearCursor hides the cursor until a key or trackball
	 * move places it.
	 */
	private void initView(Context context) {
		Resources resources = context.getResources();
		density = resources.getDisplayMetrics().density;

		boardMarginTop = density * 53;
		boardMarginBottom = density * 53;
		boardMarginLeft = density * 5;
		boardMarginRight = density * 5;

		scroller = new Scroller(context);
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);

		setHorizontalFadingEdgeEnabled(true);
		setVerticalFadingEdgeEnabled(true);

		this.resources = new MinefieldBitmaps(context);

		gestureDetector = new GestureDetector(getContext(), this);

		// default scroll so top left cell is visible
		visibleRectLeft = 0;
		visibleRectTop = 0;

		cellSizeIndex = 1;
		setCellSizeIndex(cellSizeIndex);

		setFocusable(true);
		setFocusableInTouchMode(true);

		clearCursor();

		trackballDetector = new GestureDetector(getContext(),
				new MinefieldGestureListener(this));

		frameTimer = new FpsCounter();
	}

	/**
	 * Converts the pixel window into an inclusive cell range; truncation toward zero plus clamping
	 * to 0 covers the margins, and the right and bottom ends are capped at minefield.rows - 1 and
	 * minefield.cols - 1, the same axes isValidCell uses.
	 */
	private void computeVisibleCells(Rect cells, float minX, float minY,
			float maxX, float maxY) {
		int columnLeft = (int) ((visibleRectLeft + minX) / cellSize);
		int columnTop = (int) ((visibleRectTop + minY) / cellSize);
		int columnRight = (int) ((visibleRectLeft + maxX) / cellSize);
		int columnBottom = (int) ((visibleRectTop + maxY) / cellSize);

		if (columnLeft < 0) {
			columnLeft = 0;
		}
		if (columnTop < 0) {
			columnTop = 0;
		}
		int maxColumn = minefield.rows - 1;
		if (columnRight > maxColumn) {
			columnRight = maxColumn;
		}
		int maxRow = minefield.cols - 1;
		if (columnBottom > maxRow) {
			columnBottom = maxRow;
		}

		cells.set(columnLeft, columnTop, columnRight, columnBottom);
	}

	/**
	 * Both ends are inclusive, matching the range from computeVisibleCells.
	 */
	private void drawCells(Rect cellRect, Canvas canvas) {
		for (int column = cellRect.left; column <= cellRect.right; column++) {
			for (int row = cellRect.top; row <= cellRect.bottom; row++) {
				drawCell(column, row, canvas);
			}
		}
	}

	private void vibratePattern(long[] pattern) {
		if (!vibratorEnabled) {
			return;
		}
		vibrator.vibrate(pattern, -1);
	}

	private boolean isValidCell(int column, int row) {
		return column >= 0 && column < minefield.rows && row >= 0
				&& row < minefield.cols;
	}

	private byte rowAt(float y) {
		return (byte) Math.floor((visibleRectTop + y) / cellSize);
	}

	/**
	 * While the game runs, a hidden cursor first jumps to the middle of the last drawn cell range,
	 * then steps by dX, dY and is clamped to the board. The view then scrolls so the cursor stays
	 * more than three cells from each visible edge: with visible columns 0 to 10 and cursor 8, 8 +
	 * 3 is not below 10, so it scrolls one column right. After the game ends the keys scroll the
	 * board instead, adding to any running animation.
	 */
	void moveCursor(int dX, int dY) {
		if (!minefield.finished) {
			boolean cursorVisible = isCursorVisible();
			if (!cursorVisible) {
				cursorColumn = (byte) (visibleCells.left + (visibleCells.right - visibleCells.left)
						/ 2);
				cursorRow = (byte) (visibleCells.top + (visibleCells.bottom - visibleCells.top)
						/ 2);
			}

			cursorColumn += dX;
			if (cursorColumn < 0) {
				cursorColumn = 0;
			} else if (cursorColumn > minefield.rows - 1) {
				cursorColumn = (byte) (minefield.rows - 1);
			}

			int dColumn = 0;
			if (cursorColumn - 3 > visibleCells.left) {
				if (cursorColumn + 3 < visibleCells.right) {
					dColumn = 0;
				} else {
					dColumn = cursorColumn + 3 - visibleCells.right;
				}
			} else {
				dColumn = cursorColumn - 3 - visibleCells.left;
			}

			cursorRow += dY;
			if (cursorRow < 0) {
				cursorRow = 0;
			} else if (cursorRow > minefield.cols - 1) {
				cursorRow = (byte) (minefield.cols - 1);
			}

			int dRow = 0;
			if (cursorRow - 3 > visibleCells.top) {
				if (cursorRow + 3 < visibleCells.bottom) {
					dRow = 0;
				} else {
					dRow = cursorRow + 3 - visibleCells.bottom;
				}
			} else {
				dRow = cursorRow - 3 - visibleCells.top;
			}

			scrollByAnimated(dColumn * cellSize, dRow * cellSize, false);

			invalidate();
		} else {
			scrollByAnimated(dX * cellSize, dY * cellSize, true);
		}
	}

	/**
	 * Draws one line at every cell boundary including the outer ones, so a range of n columns gets
	 * n + 1 vertical lines.
	 */
	private void drawGrid(Rect cellRect, Canvas canvas) {
		float minX = (cellRect.left * cellSize) - visibleRectLeft;
		float minY = (cellRect.top * cellSize) - visibleRectTop;
		float maxX = ((cellRect.right + 1) * cellSize) - visibleRectLeft;
		float maxY = ((cellRect.bottom + 1) * cellSize) - visibleRectTop;

		for (float x = minX; x <= maxX; x += cellSize) {
			canvas.drawLine(x, minY, x, maxY, resources.borderPaint);
		}
		for (float y = minY; y <= maxY; y += cellSize) {
			canvas.drawLine(minX, y, maxX, y, resources.borderPaint);
		}
	}

	/**
	 * Keeps the board point under the view center fixed: from size 38 to 57 (ratio 1.5) with
	 * visibleRectLeft 100 and width 400, the center point 300 becomes 450, so visibleRectLeft
	 * becomes 250. The result is not clamped here; updateBounds does that next.
	 */
	private void rescaleKeepCenter(float prevCellSize) {
		float ratio = cellSize / prevCellSize;

		float centerX = getWidth() / 2;
		float newX = (visibleRectLeft + centerX) * ratio;
		visibleRectLeft = newX - centerX;

		float centerY = getHeight() / 2;
		float newY = (visibleRectTop + centerY) * ratio;
		visibleRectTop = newY - centerY;
	}

	/**
	 * When the board with margins is wider than the view, scrolling runs from showing the left
	 * margin to showing the right one; otherwise min and max are the same offset, which centers
	 * it. For a 480 px view and 390 px of cells with 5 px margins, minScrollX is -(480 - 400) / 2
	 * - 5 = -45, placing the cells from 45 to 435. Height works the same way.
	 */
	private void updateBounds() {
		float boardWidth = boardMarginLeft + (minefield.rows * cellSize)
				+ boardMarginRight;
		float viewWidth = getWidth();
		if (boardWidth > viewWidth) {
			minScrollX = -boardMarginLeft;
			maxScrollX = boardWidth - viewWidth - boardMarginLeft;
		} else {
			minScrollX = -((viewWidth - boardWidth) / 2) - boardMarginLeft;
			maxScrollX = minScrollX;
		}

		float boardHeight = boardMarginTop + (minefield.cols * cellSize)
				+ boardMarginBottom;
		float viewHeight = getHeight();
		if (boardHeight > viewHeight) {
			minScrollY = -boardMarginTop;
			maxScrollY = boardHeight - viewHeight - boardMarginTop;
		} else {
			minScrollY = -((viewHeight - boardHeight) / 2) - boardMarginTop;
			maxScrollY = minScrollY;
		}

		// Bitmaps are rescaled to the current cellSize here, so zoom changes reach drawing through
		// this call.
		resources.setScale(cellSize);

		// Re-clamps the current offset into the new bounds.
		setVisibleRect(visibleRectLeft, visibleRectTop);
	}

	/**
	 * A short center press never sets centerKeyDown, so its release selects the cursor cell as a
	 * user click; after a held press, pressCursor has already selected and the release only clears
	 * the flag. With the game finished, the release acts as a view click.
	 */
	final void releaseCursor() {
		if (!centerKeyDown) {
			if (isCursorVisible()) {
				selectCell(cursorColumn, cursorRow, true);
				invalidate();
			} else if (minefield.finished) {
				this.performClick();
			}
		}
		centerKeyDown = false;
	}

	/**
	 * Reached from onKeyDown on the first key repeat, while the key is held; selects with
	 * userInitiated false, which also vibrates.
	 */
	final void pressCursor() {
		centerKeyDown = true;

		if (isCursorVisible()) {
			selectCell(cursorColumn, cursorRow, false);
			invalidate();
		}
	}

	private void clearCursor() {
		cursorColumn = -1;
		cursorRow = -1;
	}

	/**
	 * Also false after clearCursor, since -1 is below any visibleCells.left, which is clamped to
	 * at least 0.
	 */
	private boolean isCursorVisible() {
		return !minefield.finished && (cursorColumn >= visibleCells.left)
				&& (cursorColumn <= visibleCells.right)
				&& (cursorRow >= visibleCells.top)
				&& (cursorRow <= visibleCells.bottom);
	}

	/**
	 * The new cellSize must be set before rescaleKeepCenter computes the ratio, and updateBounds
	 * must follow to recompute limits and re-clamp the rescaled offset.
	 */
	public void zoomIn() {
		if (!canZoomIn()) {
			return;
		}

		float prevCellSize = cellSize;
		setCellSizeIndex(cellSizeIndex + 1);

		rescaleKeepCenter(prevCellSize);
		updateBounds();

		invalidate();
	}

	public boolean canZoomIn() {
		return cellSizeIndex < cellSizeValues.length - 1;
	}

	public void zoomOut() {
		if (!canZoomOut()) {
			return;
		}

		float prevCellSize = cellSize;
		setCellSizeIndex(cellSizeIndex - 1);

		rescaleKeepCenter(prevCellSize);
		updateBounds();

		invalidate();
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return Math.round(getWidth());
	}

	/**
	 * Clamped at 0 because the view may be scrolled into the negative margin, which the scroll
	 * range does not include.
	 */
	@Override
	protected int computeHorizontalScrollOffset() {
		int offset = Math.round(visibleRectLeft);
		return offset < 0 ? 0 : offset;
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return Math.round(minefield.rows * cellSize);
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return Math.round(getHeight());
	}

	@Override
	protected int computeVerticalScrollOffset() {
		int offset = Math.round(visibleRectTop);
		return offset < 0 ? 0 : offset;
	}

	@Override
	protected int computeVerticalScrollRange() {
		return Math.round(minefield.cols * cellSize);
	}

	public boolean canZoomOut() {
		return cellSizeIndex > 0;
	}

	public int getCellSizeIndex() {
		return cellSizeIndex;
	}

	public int getCellSizesCount() {
		return cellSizeValues.length;
	}

	public float getVisibleRectLeft() {
		return visibleRectLeft;
	}

	public float getVisibleRectTop() {
		return visibleRectTop;
	}

	/**
	 * Stops a running fling or key scroll when a finger touches; returning true lets
	 * GestureDetector keep delivering the gesture.
	 */
	public boolean onDown(MotionEvent motionEvent) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
			scrollStoppedByTouch = true;
		}

		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (minefield == null) {
			return;
		}

		// draw minefield
		computeVisibleCells(visibleCells, 0, 0, getWidth(), getHeight());
		drawGrid(visibleCells, canvas);
		drawCells(visibleCells, canvas);

		// draw cursor
		if (isCursorVisible()) {
			float left = (cursorColumn * cellSize) - visibleRectLeft;
			float top = (cursorRow * cellSize) - visibleRectTop;
			canvas.drawBitmap(resources.focusedCellImage, left, top,
					resources.bitmapPaint);
		}

		// request another scroller cycle if needed
		if (scroller.computeScrollOffset()) {
			// Each frame advances the Scroller one step and redraws until the animation ends;
			// setVisibleRect still clamps each step.
			setVisibleRect(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		}

		frameTimer.tick();
	}

	/**
	 * Flinging works only after the game ends; during play it returns false. Velocities are
	 * negated because the offset moves opposite to the finger.
	 */
	public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent,
			float velocityX, float velocityY) {
		if (!minefield.finished) {
			return false;
		}

		scroller.fling(Math.round(visibleRectLeft), Math.round(visibleRectTop),
				Math.round(-velocityX), Math.round(-velocityY), Math
						.round(minScrollX), Math.round(maxScrollX), Math
						.round(minScrollY), Math.round(maxScrollY));

		invalidate();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			moveCursor(1, 0);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			moveCursor(-1, 0);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			moveCursor(0, -1);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			moveCursor(0, 1);
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Only the first auto-repeat acts, so holding the key triggers pressCursor once.
			if (event.getRepeatCount() == 1) {
				pressCursor();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			releaseCursor();
			break;
		default:
			return super.onKeyUp(keyCode, event);
		}

		return true;
	}

	/**
	 * A long press hides the key cursor and, during play, selects the cell under the finger with
	 * userInitiated false.
	 */
	public void onLongPress(MotionEvent motionEvent) {
		clearCursor();

		if (minefield.finished) {
			return;
		}

		byte column = columnAt(motionEvent.getX());
		byte row = rowAt(motionEvent.getY());

		if (isValidCell(column, row)) {
			selectCell(column, row, false);
			invalidate();
		}
	}

	public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent,
			float deltaX, float deltaY) {
		// Dragging left gives a positive deltaX, which raises visibleRectLeft and reveals cells
		// further right.
		setVisibleRect(visibleRectLeft + deltaX, visibleRectTop + deltaY);

		return true;
	}

	public void onShowPress(MotionEvent motionEvent) {
	}

	/**
	 * A tap that only stopped a scroll animation is swallowed; after the game ends, taps become
	 * view clicks; otherwise a tap on a valid cell clicks it as userInitiated.
	 */
	public boolean onSingleTapUp(MotionEvent motionEvent) {
		clearCursor();

		// if touch ended scrolling
		if (scrollStoppedByTouch) {
			scrollStoppedByTouch = false;
			return true;
		}

		if (minefield.finished) {
			return performClick();
		}

		byte column = columnAt(motionEvent.getX());
		byte row = rowAt(motionEvent.getY());

		if (isValidCell(column, row)) {
			selectCell(column, row, true);
			invalidate();
			return true;
		}

		return false;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Bounds depend on the view size, so they are recomputed on every resize.
		updateBounds();
	}

	@Override
	public boolean onTouchEvent(MotionEvent motion) {
		// Long press is off while an animation runs, so pressing to stop a fling cannot turn into
		// a long-press selection.
		gestureDetector.setIsLongpressEnabled(scroller.isFinished());
		return gestureDetector.onTouchEvent(motion);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return trackballDetector.onTouchEvent(event);
	}

	/**
	 * Clamps only indexes past the last step: 3 with three steps becomes 2.
	 */
	public void setCellSizeIndex(int cellSizeIndex) {
		if (cellSizeIndex > cellSizeValues.length - 1) {
			cellSizeIndex = cellSizeValues.length - 1;
		}
		this.cellSizeIndex = cellSizeIndex;
		this.cellSize = Math.round(cellSizeValues[cellSizeIndex] * density);
	}

	/**
	 * Re-applying the current index clamps it to the new array length; an empty array is refused
	 * with a RuntimeException.
	 */
	public void setCellSizeValues(int[] values) {
		if (values.length < 1) {
			throw new RuntimeException("cellSizeValues < 1");
		}
		cellSizeValues = values;
		setCellSizeIndex(cellSizeIndex);
	}

	/**
	 * Passing the same instance does nothing; a new board resets the scroll to show the top and
	 * left margins before updateBounds clamps it.
	 */
	public void setMinefield(Minefield minefield) {
		if (this.minefield == minefield) {
			return;
		}
		this.minefield = minefield;
		// default scroll so top left cell is visible
		visibleRectLeft = -boardMarginLeft;
		visibleRectTop = -boardMarginTop;
		updateBounds();
		invalidate();
	}

	public void setVibratorEnabled(boolean vibratorEnabled) {
		this.vibratorEnabled = vibratorEnabled;
	}
}
