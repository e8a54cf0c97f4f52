/*
 * Robolectric tests of HomeActivity as a whole: what the first screen shows, how photos arrive
 * from a share intent, the camera and the gallery, the navigation drawer's actions, the font app
 * hand-off, the back-press exit rule and the screen-view hit logged at start. Each test starts the
 * activity through TestSupport.startHome with the intent it needs and keeps it in the activity
 * field that the helper methods read. Results of started activities are fed back with
 * receiveResult. Work that finishes later is awaited with settle or by idling the main looper.
 */
package com.talvetor.sketch;

import static com.talvetor.sketch.TestSupport.near;
import static com.talvetor.sketch.TestSupport.settle;
import static com.talvetor.sketch.TestSupport.shot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvetor.filters.Filter;
import com.talvetor.sticker.StickerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Set by start(). drawView, carousel and thumbnail all read it, so start must run before them.
     */
    private HomeActivity activity;

    private HomeActivity start(Intent intent) throws Exception {
        activity = TestSupport.startHome(intent).get();
        return activity;
    }

    private DrawView drawView() {
        return activity.findViewById(R.id.drawView);
    }

    private LinearLayout carousel() {
        return activity.findViewById(R.id.carousel);
    }

    private Bitmap thumbnail(int index) {
        // The bitmap shown by the carousel's child at that index, an ImageView holding a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) carousel().getChildAt(index)).getDrawable()).getBitmap();
    }

    /**
     * Brings the drawer's item up as a tap does, then waits out the drawer's closing.
     */
    private void navigate(int itemId) {
        final NavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void startShowsDefaultPhotoWhiteFrameAndOneThumbnailPerEffect() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // The default photo is 640×480 before any image is loaded.
        assertEquals(640, drawView().getImageWidth());
        assertEquals(480, drawView().getImageHeight());
        final Bitmap screen = shot(drawView());
        // The corner pixel lies in the white frame around the photo.
        assertEquals(Color.WHITE, screen.getPixel(1, 1));
        // the placeholder photo's sun is at its centre
        assertTrue(near(0xFFFF7043, screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2)));
        // There is one carousel child per effect name from Filter.list.
        assertEquals(Filter.list(activity).size(), carousel().getChildCount());
    }

    @Test
    public void sharedJpegWithExifOrientationShowsUprightAndCanBeEdited() throws Exception {
        final File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        TestSupport.writeJpeg(jpeg, TestSupport.solid(300, 200, Color.GREEN));
        final ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        // EXIF orientation 6 is a quarter turn, so the 300×200 picture must show 200 wide and 300
        // tall.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        // The JPEG arrives as a file URI in the EXTRA_STREAM of a send intent.
        final Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(jpeg));
        start(share);
        assertEquals(200, drawView().getImageWidth());
        assertEquals(300, drawView().getImageHeight());

        // A sticker and an effect must both work on the turned photo. settle waits for the
        // effect's progress dialog to go away.
        activity.onStickerSelected(TestSupport.solid(20, 20, Color.RED), new StickerItem("dot", "bundle", "shapes", "dot.png"));
        assertEquals(1, drawView().getLayers().size());
        carousel().getChildAt(0).performClick();
        settle(() -> activity.progressDialog == null);
    }

    /**
     * Android's media provider, as far as the camera hand-off asks it (an app that targets SDK 23
     * has its file:// output scanned): the scanned file keeps its file URI.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            final Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * ContentProvider makes the members below abstract, so they must be given. onCreate
         * reports the provider as started, and the others answer nothing.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void cameraPhotoComesOnScreenWithNewThumbnails() throws Exception {
        // Storage is mounted and the provider registered under MediaStore's authority before the
        // activity starts, for the camera hand-off.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        start(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.takeImage).performClick();
        final Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The activity hands the camera an output URI. The test writes the 300×200 JPEG that the
        // file at that URI is expected to hold.
        final Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        TestSupport.writeJpeg(new File(output.getPath()), TestSupport.solid(300, 200, Color.GREEN));

        // RESULT_OK with no data intent: the photo must be loaded from the output path the
        // activity gave.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The photo is 300 wide. At 100 px tall, the thumbnails are 300×100/200 = 150 wide, which
        // settle then waits for.
        assertEquals(300, drawView().getImageWidth());
        // thumbnails are 100 px tall and keep the photo's shape
        settle(() -> thumbnail(0).getWidth() == 150);
    }

    @Test
    public void galleryImageComesOnScreen() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.pickImage).performClick();
        final Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery is asked for any image type.
        assertEquals("image/*", pick.getType());
        final File jpeg = new File(activity.getCacheDir(), "picked.jpg");
        TestSupport.writeJpeg(jpeg, TestSupport.solid(120, 90, Color.GREEN));

        // The picked image comes back as the result intent's data URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        assertEquals(120, drawView().getImageWidth());
        final Bitmap screen = shot(drawView());
        // The screen's centre pixel now shows the picked green photo.
        assertTrue(near(Color.GREEN, screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2)));
    }

    @Test
    public void drawerSharesTheAppAndOpensTheStore() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        navigate(R.id.nav_share);
        final Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is share_msg followed by the store page for package com.talvetor.sketch.
        assertEquals(activity.getString(R.string.share_msg) + "https://play.google.com/store/apps/details?id=com.talvetor.sketch",
                share.getStringExtra(Intent.EXTRA_TEXT));

        navigate(R.id.nav_rate);
        // Rating opens the market details page for the app, and "more" opens a publisher search.
        assertEquals("market://details?id=com.talvetor.sketch", shadowOf(activity).getNextStartedActivity().getDataString());
        navigate(R.id.nav_more);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));

        // From here on, Robolectric's startActivity throws when no activity resolves the intent,
        // so the rate action fails and a toast is expected instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        navigate(R.id.nav_rate);
        assertEquals("Could not launch Play Store!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fontAppIsOfferedWhenMissingAndAskedForFontsWhenInstalled() throws Exception {
        // Storage is mounted first. TextSupport.init makes the fonts folder only in that state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start(new Intent(Intent.ACTION_MAIN));
        navigate(R.id.nav_fontvending);
        // With no font app installed, the drawer item offers to install one.
        final AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals(activity.getString(R.string.dialog_install_fontsvending_title), shadowOf(offer).getTitle().toString());
        offer.dismiss();

        final PackageInfo fontApp = new PackageInfo();
        fontApp.packageName = "com.example.fontvending";
        // Once the font app's package is installed, the same item asks that app for fonts instead.
        shadowOf(activity.getPackageManager()).installPackage(fontApp);
        navigate(R.id.nav_fontvending);
        final Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
        assertEquals("font/*", ask.getType());
        // TARGET_PATH names the folder that fonts go into. It must exist and be called fonts.
        final File fonts = new File(ask.getStringExtra("com.example.fontvending.extra.TARGET_PATH"));
        assertEquals("fonts", fonts.getName());
        assertTrue(fonts.isDirectory());

        // Result code 1 means fonts were installed, 2 means some were removed, and a cancel means
        // neither. Each outcome is reported by its own toast.
        shadowOf(activity).receiveResult(ask, 1, null);
        assertEquals("some fonts are installed", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(ask, 2, null);
        assertEquals("some fonts are removed", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("no font installed or removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstBackWarnsSecondLeaves() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.warn_exit), ShadowToast.getTextOfLatestToast());
        // The first back press only warns and leaves the activity open.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // A second back press finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenViewIsSentAtStart() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        LogItem hit = null;
        // Keeps the last Tracker log line that records a screenview hit.
        for (LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            if (item.msg.contains("hitType=screenview")) {
                hit = item;
            }
        }
        assertNotNull(hit);
        // That hit must name HomeActivity as the screen.
        assertTrue(hit.msg.contains("screenName=HomeActivity"));
    }
}
