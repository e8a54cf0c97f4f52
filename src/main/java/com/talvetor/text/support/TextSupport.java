package com.talvetor.text.support;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class TextSupport {

    /**
     * Makes the fonts folder in the app's folder on external storage, the folder that the font
     * app is asked to fill. Nothing is made when external storage is not mounted.
     */
    public static void init(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File fontDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "fonts");
            if (!fontDir.exists()) {
                fontDir.mkdirs();
            }
        }
    }
}
