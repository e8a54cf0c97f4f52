package com.talvetor.sketch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (README): HomeActivity as the launcher starts it, or as a
 * share of the image file given as the first argument. Once the filter thumbnails are in the
 * carousel, it saves a picture of the window to target/start.png and prints its path and the
 * number of thumbnails. Not a test: the test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static void main(String[] args) {
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("sketch.image", new File(args[0]).getAbsolutePath());
        }
        final Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        final String image = System.getProperty("sketch.image");
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        if (image == null) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent.setAction(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
        }
        final HomeActivity activity = TestSupport.startHome(intent).get();
        final LinearLayout carousel = activity.findViewById(R.id.carousel);
        final View window = activity.getWindow().getDecorView();
        final File png = new File(System.getProperty("user.dir"), "target/start.png");
        final FileOutputStream out = new FileOutputStream(png);
        TestSupport.shot(window).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Window: " + png.getAbsolutePath());
        System.out.println("Thumbnails: " + carousel.getChildCount());
    }
}
