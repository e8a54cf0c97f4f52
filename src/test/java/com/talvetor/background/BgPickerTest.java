/*
 * Robolectric tests for the background picker dialog. Each test starts HomeActivity through
 * start(), opens the picker from the pickBg button, taps an item in its colour row or picture row,
 * and reads the frame colour from a corner pixel of the drawing view. Calling start() a second
 * time destroys the running activity and launches a new one, so an assertion made after it checks
 * that the choice survived a restart. The main looper is idled after each click so that fragment
 * transactions have run before the fragment manager is queried.
 */
package com.talvetor.background;

import static com.talvetor.sketch.TestSupport.near;
import static com.talvetor.sketch.TestSupport.shot;
import static com.talvetor.sketch.TestSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.talvetor.sketch.HomeActivity;
import com.talvetor.sketch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class BgPickerTest {

    /**
     * Frame colour expected after the third item of the colour row is tapped; it is compared
     * exactly.
     */
    private static final int RED = 0xFFE53935;

    /**
     * Frame colour expected after the first picture is chosen; it is compared with near rather
     * than with exact equality.
     */
    private static final int MINT = 0xFF80CBC4;

    /**
     * JUnit makes a new instance for each test, so this is null at each test's first start. Later
     * starts use it to tear down the old activity first.
     */
    private ActivityController<HomeActivity> controller;

    private HomeActivity start() throws Exception {
        if (controller != null) {
            // The old activity is paused, stopped and destroyed before a new one is built, so the
            // new one must read back whatever was kept.
            controller.pause().stop().destroy();
        }
        controller = startHome(new Intent(Intent.ACTION_MAIN));
        return controller.get();
    }

    private ViewGroup openPicker(HomeActivity activity) {
        activity.findViewById(R.id.pickBg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by its fragment tag. Its root view's children are the rows that
        // pick() indexes.
        return (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("BgPickerDialogFragment").getView();
    }

    /**
     * Taps the item at that place in the picker's row: 0 for colours, 1 for pictures.
     */
    private void pick(HomeActivity activity, int row, int position) {
        // The row's first child holds the tappable items, indexed by position.
        final ViewGroup items = (ViewGroup) ((ViewGroup) openPicker(activity).getChildAt(row)).getChildAt(0);
        items.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap must also close the dialog, so its tag no longer resolves to a fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BgPickerDialogFragment"));
    }

    private static int frame(HomeActivity activity) {
        // Pixel (1, 1) lies in the frame around the photo, so it shows the chosen background.
        return shot(activity.findViewById(R.id.drawView)).getPixel(1, 1);
    }

    @Test
    public void pickedColourFramesThePhotoAndIsThereAfterARestart() throws Exception {
        pick(start(), 0, 2);
        assertEquals(RED, frame(controller.get()));
        assertEquals(RED, frame(start()));
    }

    @Test
    public void pickedPictureFramesThePhotoAndWinsOverAColourAfterARestart() throws Exception {
        final HomeActivity activity = start();
        pick(activity, 0, 2);
        pick(activity, 1, 0);
        // A picture chosen after a colour replaces it on screen.
        assertTrue(near(MINT, frame(activity)));
        // After a restart, with both a colour and a picture chosen, the picture is still what
        // frames the photo.
        assertTrue(near(MINT, frame(start())));
    }

    @Test
    public void backgroundButtonOpensOneDialogAtATime() throws Exception {
        final HomeActivity activity = start();
        openPicker(activity);
        // A second click while the first dialog is showing must not add another dialog.
        openPicker(activity);
        int pickers = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BgPickerDialog) {
                pickers++;
            }
        }
        assertEquals(1, pickers);
    }
}
