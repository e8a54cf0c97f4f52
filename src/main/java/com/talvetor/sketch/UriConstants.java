package com.talvetor.sketch;

import android.net.Uri;

public class UriConstants {

    /**
     * Handed to the camera when there is no file it can write to.
     */
    public static final Uri NO_URI = Uri.EMPTY;
}
