package com.talvetor.sketch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * What the tests and Launch share: starting the app and letting it settle, and looking at what
 * it draws.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper, while background tasks go on, until the condition holds.
     */
    public static void settle(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the app did not settle");
    }

    /**
     * Starts HomeActivity with the intent and lets it settle until the thumbnails are in the
     * carousel.
     */
    public static ActivityController<HomeActivity> startHome(Intent intent) throws Exception {
        final ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        final LinearLayout carousel = controller.get().findViewById(R.id.carousel);
        settle(() -> carousel.getChildCount() > 0);
        return controller;
    }

    /**
     * What the view draws, as a bitmap of its size.
     */
    public static Bitmap shot(View view) {
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void touch(View view, int action, float x, float y) {
        final MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static Bitmap solid(int width, int height, int color) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static void writeJpeg(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        final FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    /**
     * True when the two colours differ by at most 8 in each channel (JPEG and scaling blur them).
     */
    public static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 8
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8;
    }
}
