/*
 * Draws a line of black text, 48 units high, centred on the layer's position in both directions,
 * and hit-tests the box around the glyphs.
 */
package com.talvetor.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A line of text centred on the layer's position.
 */
public class TextLayer extends Layer {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final String text;

    public TextLayer(String text) {
        this.text = text;
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public String getText() {
        return text;
    }

    @Override
    public void draw(Canvas canvas) {
        // ascent is negative and descent positive, so this moves the baseline down by half their
        // sum. With ascent -44 and descent 12, the baseline sits at y+16.
        canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2, paint);
    }

    @Override
    public boolean contains(float px, float py) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The glyph bounds are measured on each call and centred on the position.
        return Math.abs(px - x) <= bounds.width() / 2f && Math.abs(py - y) <= bounds.height() / 2f;
    }
}
