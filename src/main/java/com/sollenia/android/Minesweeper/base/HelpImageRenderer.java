/*
 * Draws, at most once per process, an annotated help image. A screenshot drawable is centred on a
 * square canvas as tall as the screenshot, then five labelled callouts are drawn, each made of a
 * highlight box, a shaded text box and a joining line. getHelpBitmap is the only entry point, and
 * it keeps the result in a static field.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class HelpImageRenderer {
	/**
	 * Lives for the whole process, so the first caller's resources fix the density and the label
	 * strings; later locale or density changes are not reflected.
	 */
	private static Bitmap cachedHelpBitmap;
	
	private Paint shadowPaint;
	private Paint borderPaint;
	private Paint textPaint;
	private float density;
	
	private Context context;
	
	private HelpImageRenderer(Context context) {
		this.context = context;
		density = this.context.getResources().getDisplayMetrics().density;
		
		shadowPaint = new Paint();
		shadowPaint.setColor(0xCC333333);
		
		borderPaint = new Paint();
		borderPaint.setColor(0xFFFFF200);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(4);
		
		textPaint = new Paint();
		textPaint.setColor(0xFFFFFFFF);
		// 28 scaled by density, for example 56 px at density 2.
		textPaint.setTextSize(28 * density);
		textPaint.setAntiAlias(true);				
	}
	
	private Bitmap renderHelpBitmap() {
		// The drawable must be a BitmapDrawable, or this cast throws.
		Bitmap square = ((BitmapDrawable)context.getResources().getDrawable(DrawableIds.help_prt_sc)).getBitmap();
		int side = square.getHeight();
		Bitmap bm = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		// The x offset centres the screenshot. A screenshot 480 wide and 800 tall gets side 800
		// and an offset of 160; a screenshot wider than tall gets a negative offset and its edges
		// are cut off.
		canvas.drawBitmap(square, (side - square.getWidth()) / 2, 0, new Paint());
		
		// Highlight boxes and label positions are multiplied by density so they land on the same
		// screenshot areas on every screen density.
		RectF rect = new RectF(211 * density, 32 * density, 268 * density, 72 * density);
		drawLabel(canvas, rect, Math.round(200 * density), Math.round(220 * density), context.getString(StringIds.help_new_game));
		
		rect = new RectF(91 * density, 33 * density, 144 * density, 61 * density);
		drawLabel(canvas, rect, Math.round(40 * density), Math.round(140 * density), context.getString(StringIds.help_mines_remaining));
		
		rect = new RectF(336 * density, 33 * density, 388 * density, 61 * density);
		drawLabel(canvas, rect, Math.round(350 * density), Math.round(140 * density), context.getString(StringIds.help_timer));
				
		rect = new RectF(86 * density, 431 * density, 143 * density, 472 * density);
		drawLabel(canvas, rect, Math.round(40 * density), Math.round(320 * density), context.getString(StringIds.help_action_select));
		
		rect = new RectF(273 * density, 431 * density, 393 * density, 472 * density);
		drawLabel(canvas, rect, Math.round(208 * density), Math.round(390 * density), context.getString(StringIds.help_zoom_buttons));
		
		return bm;
	}		
	
	public static Bitmap getHelpBitmap(Context context) {
		if (cachedHelpBitmap == null) {			
			cachedHelpBitmap = new HelpImageRenderer(context).renderHelpBitmap(); 
		}
		return cachedHelpBitmap;
	}
	
	/**
	 * Mutates the caller's rect: inset(-6, -6) grows it 6 px on each side. Text bounds are
	 * measured relative to the baseline, padded by MARGIN and shifted so the baseline sits at
	 * (left, top). The box is filled with shadowPaint before its border and text are drawn on top.
	 */
	private void drawLabel(Canvas canvas, RectF rect, int left, int top, String text) {
		// RADIUS and MARGIN are raw pixels and are not scaled by density.
		final float RADIUS = 10;
		final float MARGIN = 15;
		rect.inset(-6, -6);		
		canvas.drawRoundRect(rect, RADIUS, RADIUS, borderPaint);
		
		Rect textBounds = new Rect();			
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		RectF textRect = new RectF(textBounds);
		textRect.set(textRect.left - MARGIN, textRect.top - MARGIN, textRect.right + MARGIN, textRect.bottom + MARGIN);
		textRect.offset(left, top);
		canvas.drawRoundRect(textRect, RADIUS, RADIUS, shadowPaint);
		canvas.drawRoundRect(textRect, RADIUS, RADIUS, borderPaint);
		canvas.drawText(text, left, top, textPaint);
		
		float x = rect.centerX();
		// Taking the lower of the two tops and the higher of the two bottoms makes the vertical
		// line span the gap between the highlight and the text box, whichever of them is above.
		canvas.drawLine(x, Math.max(rect.top, textRect.top), x, Math.min(rect.bottom, textRect.bottom), borderPaint);
	}
}
