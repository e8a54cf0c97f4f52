package com.talvetor.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talvetor.filters.Filter;
import com.talvetor.image.ImageStore;
import com.talvetor.layer.Layer;
import com.talvetor.process.ProcessListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The drawing surface: a background over the whole view as a frame, the photo fitted inside it
 * with its shape kept, and the layers over the photo. Layer positions are in the photo's pixels.
 */
public class DrawView extends View {

    public interface LayerListener {
        /**
         * The active layer changed; null means none is active. count is the number of layers.
         */
        void onLayerChanged(Layer layer, int count);

        /**
         * Called on the background thread before an effect is applied.
         */
        void onDrawStart();

        /**
         * Called on the background thread after an effect is applied.
         */
        void onDrawEnd();
    }

    /**
     * The frame around the photo, as a part of the smaller side.
     */
    private static final float FRAME = 0.05f;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final List<Layer> layers = new ArrayList<>();

    private LayerListener layerListener;

    private ProcessListener processListener;

    /**
     * The photo as it was set. Effects always start from it.
     */
    private Bitmap original;

    /**
     * What is shown: the photo, or the last effect's result.
     */
    private Bitmap bitmap;

    private Bitmap bg;

    private int bgColor = Color.WHITE;

    private Layer activeLayer;

    private float lastX;

    private float lastY;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayerChangeListener(LayerListener layerListener) {
        this.layerListener = layerListener;
    }

    public void setProcessListener(ProcessListener processListener) {
        this.processListener = processListener;
    }

    public void setBitmap(Bitmap bitmap) {
        recycleResult();
        this.original = bitmap;
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * A picture for the frame; null clears it, so the colour shows.
     */
    public void setBg(Bitmap bg) {
        this.bg = bg;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getImageWidth() {
        return original == null ? 0 : original.getWidth();
    }

    public int getImageHeight() {
        return original == null ? 0 : original.getHeight();
    }

    /**
     * The new layer goes on top and becomes the active one.
     */
    public void addLayer(Layer layer) {
        layers.add(layer);
        setActiveLayer(layer);
    }

    public void removeLayer(Layer layer) {
        layers.remove(layer);
        if (activeLayer == layer) {
            activeLayer = null;
        }
        invalidate();
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public Layer getActiveLayer() {
        return activeLayer;
    }

    private void setActiveLayer(Layer layer) {
        activeLayer = layer;
        if (layerListener != null) {
            layerListener.onLayerChanged(layer, layers.size());
        }
        invalidate();
    }

    /**
     * The top layer under the point, in the photo's pixels, or null.
     */
    private Layer layerAt(float x, float y) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layers.get(i).contains(x, y)) {
                return layers.get(i);
            }
        }
        return null;
    }

    /**
     * Where the photo goes in a view of that size: inside the frame, its shape kept, centred.
     */
    private RectF photoRect(int width, int height) {
        float frame = Math.min(width, height) * FRAME;
        float scale = Math.min((width - 2 * frame) / original.getWidth(), (height - 2 * frame) / original.getHeight());
        float photoWidth = original.getWidth() * scale;
        float photoHeight = original.getHeight() * scale;
        float left = (width - photoWidth) / 2;
        float top = (height - photoHeight) / 2;
        return new RectF(left, top, left + photoWidth, top + photoHeight);
    }

    private void render(Canvas canvas, int width, int height, RectF photo) {
        if (bg != null) {
            canvas.drawBitmap(bg, null, new Rect(0, 0, width, height), paint);
        } else {
            canvas.drawColor(bgColor);
        }
        if (original == null) {
            return;
        }
        final Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, original.getWidth(), original.getHeight()), photo, Matrix.ScaleToFit.FILL);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        for (Layer layer : layers) {
            layer.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render(canvas, getWidth(), getHeight(), original == null ? null : photoRect(getWidth(), getHeight()));
    }

    /**
     * A tap picks the top layer under it, or clears the selection beside every layer; dragging
     * moves the active layer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (original == null) {
            return false;
        }
        final Matrix toPhoto = new Matrix();
        final RectF photo = photoRect(getWidth(), getHeight());
        toPhoto.setRectToRect(photo, new RectF(0, 0, original.getWidth(), original.getHeight()), Matrix.ScaleToFit.FILL);
        final float[] point = {event.getX(), event.getY()};
        toPhoto.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setActiveLayer(layerAt(point[0], point[1]));
                break;
            case MotionEvent.ACTION_MOVE:
                if (activeLayer != null) {
                    activeLayer.setX(activeLayer.getX() + point[0] - lastX);
                    activeLayer.setY(activeLayer.getY() + point[1] - lastY);
                    invalidate();
                }
                break;
        }
        lastX = point[0];
        lastY = point[1];
        return true;
    }

    /**
     * Applies the effect effects/<name>.json to the photo as it was set, off the UI thread.
     */
    public void applyFilter(final String name) {
        final Bitmap photo = original;
        if (processListener != null) {
            processListener.onProcessStart();
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                if (layerListener != null) {
                    layerListener.onDrawStart();
                }
                final Bitmap result = Filter.loadTemplate(getContext(), name + ".json").apply(photo);
                if (layerListener != null) {
                    layerListener.onDrawEnd();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                recycleResult();
                bitmap = result;
                invalidate();
                if (processListener != null) {
                    processListener.onProcessEnd();
                }
            }
        }.execute();
    }

    /**
     * Recycles the shown effect result, never the photo itself.
     */
    private void recycleResult() {
        if (bitmap != null && bitmap != original) {
            bitmap.recycle();
        }
    }

    /**
     * The PNG file of that name in ImageStore's pictures folder.
     */
    public File getImageFile(String name) {
        return new File(ImageStore.getInstance(getContext()).getDirectory(), name + ".png");
    }

    /**
     * Writes what the view shows, with the photo at its own size, to the PNG file of that name
     * and returns its path.
     */
    public String saveImage(String name) {
        final int frame = Math.round(Math.min(original.getWidth(), original.getHeight()) * FRAME);
        final Bitmap image = Bitmap.createBitmap(original.getWidth() + 2 * frame, original.getHeight() + 2 * frame, Bitmap.Config.ARGB_8888);
        render(new Canvas(image), image.getWidth(), image.getHeight(), new RectF(frame, frame, frame + original.getWidth(), frame + original.getHeight()));
        final File file = getImageFile(name);
        try {
            final FileOutputStream out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e("DrawView", "saveImage " + file, e);
        }
        image.recycle();
        return file.getAbsolutePath();
    }

    /**
     * Frees the effect result and the frame picture. The photo belongs to the caller.
     */
    public void release() {
        recycleResult();
        if (bg != null) {
            bg.recycle();
        }
        bitmap = null;
        original = null;
        bg = null;
        layers.clear();
    }
}
