/*
 * Stand-in for the GPU renderer that GPUImageProcessor drives, which no served package has under
 * this name. A renderer is not rebuilt here: it gives back a copy of the image it was handed,
 * whatever filter it was given.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class a_2 {
    private Bitmap image;

    private Bitmap result;

    public a_2(Context context) {
    }

    /** Sets the filter to render with. */
    public void a(c filter) {
    }

    /** Sets the image to render. */
    public void a(Bitmap image) {
        this.image = image;
    }

    /** Renders the image. */
    public void a() {
        result = image.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** The rendered image. */
    public Bitmap b() {
        return result;
    }
}
