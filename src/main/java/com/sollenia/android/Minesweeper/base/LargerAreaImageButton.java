/*
 * ImageButton whose touch area reaches beyond its drawn bounds by per-side margins. The margins
 * come from layout attributes in density-independent units and are converted to pixels once at
 * construction; getHitRect then grows the normal rect by them.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageButton;

// based on android.widget.ImageButton
public class LargerAreaImageButton extends ImageButton {
	private Rect hitArea;

	public LargerAreaImageButton(Context context) {
		super(context);
		loadHitArea(null);
	}

	public LargerAreaImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadHitArea(attrs);
	}

	public LargerAreaImageButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		loadHitArea(attrs);
	}

	/**
	 * Reads an integer attribute with no namespace, defaulting to 0 when absent, and scales it by
	 * display density with rounding; hitPadding 10 at density 1.5 gives 15 px.
	 */
	private int readPadding(String name, AttributeSet attrs, float scale) {
		int padding = attrs.getAttributeIntValue(null, name, 0);
		return Math.round(padding * scale);
	}

	private void loadHitArea(AttributeSet attrs) {
		// Created even without attributes so getHitRect can always use it; buttons built in code
		// keep zero margins.
		hitArea = new Rect();
		if (attrs == null) {
			return;
		}

		float scale = getContext().getResources().getDisplayMetrics().density;

		// The all-sides value is applied first so any per-side attribute read after it overrides
		// that side; since 0 means unset, a side cannot be overridden back to zero.
		int paddingAll = readPadding("hitPadding", attrs, scale);
		if (paddingAll != 0) {
			hitArea.set(paddingAll, paddingAll, paddingAll, paddingAll);
		}

		int paddingLeft = readPadding("hitPaddingLeft", attrs, scale);
		if (paddingLeft != 0) {
			hitArea.left = paddingLeft;
		}

		int paddingTop = readPadding("hitPaddingTop", attrs, scale);
		if (paddingTop != 0) {
			hitArea.top = paddingTop;
		}

		int paddingRight = readPadding("hitPaddingRight", attrs, scale);
		if (paddingRight != 0) {
			hitArea.right = paddingRight;
		}

		int paddingBottom = readPadding("hitPaddingBottom", attrs, scale);
		if (paddingBottom != 0) {
			hitArea.bottom = paddingBottom;
		}
	}

	@Override
	public void getHitRect(Rect outRect) {
		super.getHitRect(outRect);
		// Left and top move outward by subtracting, right and bottom by adding; a 15 px margin on
		// the rect 0,0,48,48 gives -15,-15,63,63.
		outRect.set(outRect.left - hitArea.left, outRect.top - hitArea.top,
				outRect.right + hitArea.right, outRect.bottom + hitArea.bottom);
	}
}
