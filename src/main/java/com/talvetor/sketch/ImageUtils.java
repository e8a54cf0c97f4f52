package com.talvetor.sketch;

import android.graphics.Bitmap;
import android.os.Environment;

public class ImageUtils {

    /**
     * True when external storage is mounted for reading and writing.
     */
    public static boolean isExternalStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns a new bitmap of the given size, filtered, so a small preview stays smooth.
     */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
