package com.talvetor.layer;

import android.graphics.Canvas;

/**
 * Something drawn over the photo. Its position is its centre, in the photo's pixels.
 */
public abstract class Layer {

    protected float x;

    protected float y;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Draws the layer on a canvas that is in the photo's pixels.
     */
    public abstract void draw(Canvas canvas);

    /**
     * True when the point, in the photo's pixels, falls on the layer.
     */
    public abstract boolean contains(float px, float py);
}
