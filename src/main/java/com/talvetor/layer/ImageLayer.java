/*
 * Draws a bitmap so that its centre sits on the layer's position, and hit-tests the same box. A
 * bitmap must be set before draw or contains is called.
 */
package com.talvetor.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A bitmap centred on the layer's position.
 */
public class ImageLayer extends Layer {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        // The top-left corner is the centre minus half the size; a 100x60 bitmap at (200,150) is
        // drawn from (150,120).
        canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, paint);
    }

    @Override
    public boolean contains(float px, float py) {
        return Math.abs(px - x) <= bitmap.getWidth() / 2f && Math.abs(py - y) <= bitmap.getHeight() / 2f;
    }
}
