package com.talvetor.image;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Knows the folder where pictures are saved: a folder named after the app in the shared
 * pictures folder when external storage is mounted, else "pictures" in internal storage.
 */
public class ImageStore {

    private static ImageStore instance;

    private final Context context;

    private ImageStore(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One store per app: a new application (as after a restart) gets a new one.
     */
    public static synchronized ImageStore getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ImageStore(context);
        }
        return instance;
    }

    /**
     * The pictures folder, made when it is missing.
     */
    public File getDirectory() {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sketch");
        } else {
            dir = new File(context.getFilesDir(), "pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
