package com.talvetor.sticker;

import static com.talvetor.sketch.TestSupport.solid;
import static com.talvetor.sketch.TestSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;

import com.talvetor.sketch.DrawView;
import com.talvetor.sketch.HomeActivity;
import com.talvetor.sketch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * RealTabHost replaces Robolectric's TabHost shadows, because the picker's TabHost sits in a
 * dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class StickerPickerTest {

    private HomeActivity activity;

    private DrawView drawView;

    // Root of the sticker folders that the store reads: user, downloaded and bundled subfolders
    // each hold one folder per category.
    private File stickers;

    @Before
    public void start() throws Exception {
        // The stickers folder lies on external storage, which has to be mounted for the app to use
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // startHome returns only once the carousel has thumbnails, so the activity has finished
        // starting.
        activity = startHome(new Intent(Intent.ACTION_MAIN)).get();
        drawView = activity.findViewById(R.id.drawView);
        stickers = new File(Environment.getExternalStorageDirectory(), "Android/data/com.talvetor.sketch/stickers");
    }

    // Writes a plain 30x30 PNG of one colour at a path under the stickers root, such as
    // "user/mine/star.png" for category "mine".
    private File addFile(String path, int color) throws Exception {
        final File file = new File(stickers, path);
        file.getParentFile().mkdirs();
        final FileOutputStream out = new FileOutputStream(file);
        solid(30, 30, color).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private TabHost openPicker() {
        activity.findViewById(R.id.pickSticker).performClick();
        // The click only queues the dialog, so the main looper has to run before the fragment can
        // be found.
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("StickerPickerDialogFragment");
        return (TabHost) picker.getView().findViewById(R.id.tabHost);
    }

    // TabWidget gives no tags, so each tab is made current in turn to read its tag; tab 0 is
    // current again afterwards.
    private static List<String> tags(TabHost tabHost) {
        final List<String> tags = new ArrayList<String>();
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            tabHost.setCurrentTab(i);
            tags.add(tabHost.getCurrentTabTag());
        }
        tabHost.setCurrentTab(0);
        return tags;
    }

    /**
     * Taps the sticker at that place in the tab's grid and lets the picker close.
     */
    private void pick(TabHost tabHost, String tag, int position) {
        tabHost.setCurrentTabByTag(tag);
        // The grid is taken to be the first child of the tab's content view.
        final GridView grid = (GridView) ((ViewGroup) tabHost.getCurrentView()).getChildAt(0);
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // A pick closes the picker, so its fragment should be gone.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("StickerPickerDialogFragment"));
    }

    private StickerLayer lastLayer() {
        return (StickerLayer) drawView.getLayers().get(drawView.getLayers().size() - 1);
    }

    private boolean eventSent(String label) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            if (item.msg.contains("hitType=event") && item.msg.contains("label=" + label)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pickerOpensOnceAndAddsThePickedStickerAtThePhotosCentre() {
        openPicker();
        // Opening the picker a second time must not add a second dialog.
        final TabHost tabHost = openPicker();
        int pickers = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StickerPickerDialog) {
                pickers++;
            }
        }
        assertEquals(1, pickers);
        // With no sticker files only the two built-in tabs exist.
        assertEquals(Arrays.asList("marks", "shapes"), tags(tabHost));

        pick(tabHost, "shapes", 0);
        assertEquals(1, drawView.getLayers().size());
        // A picked sticker is placed at the image's centre.
        assertEquals(drawView.getImageWidth() / 2, lastLayer().getX(), 0);
        assertEquals(drawView.getImageHeight() / 2, lastLayer().getY(), 0);
        // The built-in sticker's bitmap is 128 pixels wide.
        assertEquals(128, lastLayer().getBitmap().getWidth());
        assertTrue(eventSent("circle"));
    }

    @Test
    public void reopenedPickerStartsWithRecentStickersBuiltInAndFromFiles() throws Exception {
        addFile("user/mine/star.png", Color.MAGENTA);
        // Picks square (shapes, 1) and then star (mine, 0), so star is the most recent.
        pick(openPicker(), "shapes", 1);
        pick(openPicker(), "mine", 0);

        TabHost tabHost = openPicker();
        assertEquals("recent", tabHost.getCurrentTabTag());
        // recent: star, square; picking square puts it first again
        pick(tabHost, "recent", 1);
        assertEquals(128, lastLayer().getBitmap().getWidth());
        assertTrue(eventSent("square"));

        // After square moved to the front, star is at index 1.
        pick(openPicker(), "recent", 1);
        assertEquals(Color.MAGENTA, lastLayer().getBitmap().getPixel(15, 15));
        assertTrue(eventSent("star"));
    }

    @Test
    public void tabsFollowTheStickerFolders() throws Exception {
        addFile("user/mine/a.png", Color.RED);
        new File(stickers, "user/empty").mkdirs();
        addFile("bundled/bund/b.png", Color.GREEN);
        TabHost tabHost = openPicker();
        // User categories come after the built-in ones, and the empty folder gets no tab.
        assertEquals(Arrays.asList("marks", "shapes", "mine", "bund"), tags(tabHost));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("StickerPickerDialogFragment")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        addFile("downloaded/dl/d.png", Color.BLUE);
        tabHost = openPicker();
        // Downloaded categories go between user and bundled ones, and a reopened picker reads the
        // folders again.
        assertEquals(Arrays.asList("marks", "shapes", "mine", "dl", "bund"), tags(tabHost));
    }

    @Test
    public void storeKeepsRecentStickersOnceEachLastUsedFirst() throws Exception {
        final StickerStore store = StickerStore.getInstance(activity);
        final StickerItem circle = store.getStickers("shapes").get(0);
        final StickerItem ring = store.getStickers("marks").get(1);
        store.markUsed(circle);
        store.markUsed(ring);
        // Using circle again moves it to the front without a second entry.
        store.markUsed(circle);
        final List<StickerItem> recent = store.getRecentStickers();
        assertEquals(2, recent.size());
        assertEquals("circle", recent.get(0).getName());
        assertEquals("ring", recent.get(1).getName());
        assertEquals("marks", recent.get(1).getCategory());
    }

    @Test
    public void storeCountsOnlyCategoriesThatHoldStickers() throws Exception {
        final StickerStore store = StickerStore.getInstance(activity);
        new File(stickers, "user/empty").mkdirs();
        assertFalse(store.hasUserStickers());
        // An empty folder is still listed as a category, though hasUserStickers stays false.
        assertEquals(Arrays.asList("empty"), store.getUserCategories());
        assertTrue(store.getUserStickers("empty").isEmpty());

        final File file = addFile("user/mine/a.png", Color.RED);
        assertTrue(store.hasUserStickers());
        assertFalse(store.hasDownloadedStickers());
        final StickerItem item = store.getUserStickers("mine").get(0);
        // The name is the file name without its extension.
        assertEquals("a", item.getName());
        assertEquals(file.getAbsolutePath(), item.getPath());
    }
}
