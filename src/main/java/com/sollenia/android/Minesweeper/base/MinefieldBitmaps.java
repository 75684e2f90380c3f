/*
 * Prepares the images and paints used to draw the board. The constructor builds full-size source
 * bitmaps by layering the flag, mine and wrong-flag drawables over the plain cell image. setScale
 * then makes square copies at the current cell size in the public fields, which stay null until
 * its first call. The paints are created once, and only their text size follows the scale.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

/** 
 * Manages drawing resources such as Bitmaps and Paint objects.
 */
public class MinefieldBitmaps
{
    /**
     * Square copies at the current cell size, rebuilt by scaleImages. minePlainImage shows the
     * mine without the cell background.
     */
    public Bitmap cellImage;
    public Bitmap markImage;
    public Bitmap mineImage;
    public Bitmap wrongMarkImage;
    public Bitmap minePlainImage;

    /**
     * Full-size composites that each rescale starts from, never from an already scaled copy.
     */
    private Bitmap cellSource;
    private Bitmap markSource;
    private Bitmap mineSource;
    private Bitmap mineBlankSource;
    private Bitmap wrongMarkSource;
    
    public Bitmap focusedCellImage;
    private Bitmap focusedCellSource;
    
    public Paint borderPaint;
    public Paint wrongPaint;
    public Paint blackPaint;
    /**
     * Eight paints copied from one bold, centred, anti-aliased template; they differ only in
     * color.
     */
    public Paint[] numberPaints;
    public Paint bitmapPaint;
    
    public MinefieldBitmaps(Context context)
    {
        this.initPaints();
        this.loadSources(context);
    }
    
    public void setScale(float scale)
    {
        // Example: a scale of 40.6 sets the text size to 32.48 and makes 41-pixel square bitmaps.
        for (Paint numberPaint : this.numberPaints)
        {
            numberPaint.setTextSize(0.8f * scale);
        }
        
        this.scaleImages(Math.round(scale));
    }
    
    private Bitmap scaleBitmap(Bitmap source, int size)
    {
        return Bitmap.createScaledBitmap(source, size, size, true);
    }
    
    private void initPaints()
    {
        this.borderPaint = new Paint();
        this.borderPaint.setStyle(Style.STROKE);
        // Black stroke at alpha 64 of 255, about a quarter opacity.
        this.borderPaint.setARGB(64, 0, 0, 0);

        this.wrongPaint = new Paint();
        this.wrongPaint.setARGB(255, 192, 64, 64);
        
        this.blackPaint = new Paint();
        this.blackPaint.setARGB(255, 0, 0, 0);
        
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setFilterBitmap(true);
        
        final Paint sharedNumberPaint = new Paint();
        sharedNumberPaint.setTextAlign(Align.CENTER);
        sharedNumberPaint.setTypeface(Typeface.DEFAULT_BOLD);
        sharedNumberPaint.setAntiAlias(true);
        
        this.numberPaints = new Paint[8];
        for (int i = 0; i < this.numberPaints.length; i++)
        {
            this.numberPaints[i] = new Paint(sharedNumberPaint);
        }
        
        this.numberPaints[0].setARGB(255, 0,     0,   255);
        this.numberPaints[1].setARGB(255, 0,     128, 0);
        this.numberPaints[2].setARGB(255, 255,   0,   0);
        this.numberPaints[3].setARGB(255, 0,     0,   128);
        this.numberPaints[4].setARGB(255, 128,   0,   0);
        this.numberPaints[5].setARGB(255, 0,     128, 128);
        this.numberPaints[6].setARGB(255, 0,     0,   0);
        this.numberPaints[7].setARGB(255, 128,   128, 128);
    }
    
    private void scaleImages(int size)
    {
        // Only cellImage's width is checked, standing in for all six, so repeated calls at the
        // same size reuse the bitmaps.
        if (this.cellImage == null || this.cellImage.getWidth() != size)
        {
            this.cellImage = this.scaleBitmap(this.cellSource, size);
            this.markImage = this.scaleBitmap(this.markSource, size);
            this.mineImage = this.scaleBitmap(this.mineSource, size);
            this.minePlainImage = this.scaleBitmap(this.mineBlankSource, size);
            this.wrongMarkImage = this.scaleBitmap(this.wrongMarkSource, size);
            
            this.focusedCellImage = this.scaleBitmap(this.focusedCellSource, size);
        }
    }
    
    private void loadSources(Context context)
    {
        Resources r = context.getResources();

        this.cellSource = ((BitmapDrawable) r.getDrawable(DrawableIds.cell)).getBitmap();
        Paint p = new Paint();
        
        Bitmap flag = ((BitmapDrawable) r.getDrawable(DrawableIds.mark)).getBitmap();
        // The mutable copy lets the overlay be drawn at its top-left corner without altering the
        // loaded drawable's bitmap.
        this.markSource = this.cellSource.copy(this.cellSource.getConfig(), true);
        Canvas c = new Canvas(this.markSource);
        c.drawBitmap(flag, 0, 0, p);

        Bitmap mine = ((BitmapDrawable) r.getDrawable(DrawableIds.mine)).getBitmap();
        this.mineSource = this.cellSource.copy(this.cellSource.getConfig(), true);
        c = new Canvas(this.mineSource);
        c.drawBitmap(mine, 0, 0, p);
        
        // A transparent ARGB_8888 bitmap of the cell's size, so the mine appears without the cell
        // face.
        this.mineBlankSource = Bitmap.createBitmap(this.cellSource.getWidth(), this.cellSource.getHeight(), Bitmap.Config.ARGB_8888);
        c = new Canvas(this.mineBlankSource);
        c.drawBitmap(mine, 0, 0, p);

        Bitmap wrongFlag = ((BitmapDrawable) r.getDrawable(DrawableIds.wrong_mark)).getBitmap();
        // Built from markSource, so the wrong-flag overlay sits on top of both the cell and the
        // flag.
        this.wrongMarkSource = this.markSource.copy(this.markSource.getConfig(), true);
        c = new Canvas(this.wrongMarkSource);
        c.drawBitmap(wrongFlag, 0, 0, p);
        
        // Used as loaded, with no overlay.
        this.focusedCellSource = ((BitmapDrawable) r.getDrawable(DrawableIds.focused_cell)).getBitmap();
    }
}
