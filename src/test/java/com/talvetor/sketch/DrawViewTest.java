/*
 * Robolectric tests of DrawView inside a started HomeActivity. Touch events select, move and
 * delete layers, and the activity's controls follow the active layer. Further tests cover
 * hit-testing where layers overlap, saving and sharing the composed picture as PNG files, and
 * applying one effect after another. start() records the view's centre, which is also the photo's
 * centre, so touches and pixel reads can be placed relative to it.
 */
package com.talvetor.sketch;

import static com.talvetor.sketch.TestSupport.near;
import static com.talvetor.sketch.TestSupport.settle;
import static com.talvetor.sketch.TestSupport.shot;
import static com.talvetor.sketch.TestSupport.solid;
import static com.talvetor.sketch.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talvetor.filters.Filter;
import com.talvetor.image.ImageStore;
import com.talvetor.layer.ImageLayer;
import com.talvetor.layer.Layer;
import com.talvetor.layer.TextLayer;
import com.talvetor.sticker.StickerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawViewTest {

    private HomeActivity activity;

    private DrawView drawView;

    private float centreX;

    private float centreY;

    @Before
    public void start() throws Exception {
        activity = TestSupport.startHome(new Intent(Intent.ACTION_MAIN)).get();
        drawView = activity.findViewById(R.id.drawView);
        // the photo is centred in the view, so the view's centre is the photo's centre
        centreX = drawView.getWidth() / 2f;
        centreY = drawView.getHeight() / 2f;
    }

    private void addSticker(Bitmap bitmap) {
        // Goes through HomeActivity.onStickerSelected, so each call appends one layer to the view.
        activity.onStickerSelected(bitmap, new StickerItem("test", "bundle", "shapes", "test.png"));
    }

    /**
     * The effect as the carousel hands it on.
     */
    private Filter effect(String identifier) {
        // listFilters gives the effects in the order the carousel uses, so the same Filter objects
        // are applied here.
        for (Object filter : Filter.listFilters(activity)) {
            if (identifier.equals(((Filter) filter).getIdentifier())) {
                return (Filter) filter;
            }
        }
        // An unknown identifier fails the test at once instead of passing null on.
        throw new AssertionError(identifier);
    }

    private void tap(float x, float y) {
        touch(drawView, MotionEvent.ACTION_DOWN, x, y);
        // A press and a release at one spot, with no move between them, act as a tap that selects
        // a layer or clears the selection.
        touch(drawView, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void stickersAreSelectedMovedAndDeleted() {
        final Bitmap red = solid(100, 100, Color.RED);
        final Bitmap blue = solid(100, 100, Color.BLUE);
        addSticker(red);
        // drag the first sticker 80 px to the left
        touch(drawView, MotionEvent.ACTION_DOWN, centreX, centreY);
        touch(drawView, MotionEvent.ACTION_MOVE, centreX - 80, centreY);
        touch(drawView, MotionEvent.ACTION_UP, centreX - 80, centreY);
        addSticker(blue);
        final List<Layer> layers = drawView.getLayers();
        // The newest layer becomes the active one.
        assertSame(layers.get(1), drawView.getActiveLayer());
        Bitmap screen = shot(drawView);
        // After the drag, red sits 80 px left of centre. Blue, added later at the centre, covers
        // the centre pixel.
        assertEquals(Color.RED, screen.getPixel((int) centreX - 80, (int) centreY));
        assertEquals(Color.BLUE, screen.getPixel((int) centreX, (int) centreY));

        tap(centreX - 80, centreY);
        assertSame(layers.get(0), drawView.getActiveLayer());
        final ImageView icon = activity.findViewById(R.id.icon);
        // Selecting a sticker shows that sticker's own bitmap instance in the icon view.
        assertSame(red, ((BitmapDrawable) icon.getDrawable()).getBitmap());

        // empty photo, below both stickers
        tap(centreX, centreY + 60);
        // A tap off every layer clears the selection and hides the delete button.
        assertNull(drawView.getActiveLayer());
        final View delete = activity.findViewById(R.id.delete);
        assertEquals(View.GONE, delete.getVisibility());

        // Selects blue at the centre and deletes it. Red remains and delete stays visible.
        tap(centreX, centreY);
        delete.performClick();
        assertEquals(1, layers.size());
        assertEquals(View.VISIBLE, delete.getVisibility());
        tap(centreX - 80, centreY);
        delete.performClick();
        assertTrue(layers.isEmpty());
        assertEquals(View.GONE, delete.getVisibility());
        // With no layers left, the image controls are hidden too.
        assertEquals(View.GONE, activity.findViewById(R.id.imageControl).getVisibility());
    }

    @Test
    public void selectedTextLayerShowsItsTextForEditing() {
        // Adding a text layer makes it active, so the text controls show with its text ready to
        // edit.
        drawView.addLayer(new TextLayer("Hello"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textControl).getVisibility());
        assertEquals("Hello", ((EditText) activity.findViewById(R.id.textInput)).getText().toString());
    }

    @Test
    public void tapPicksTheTopLayer() {
        final DrawView view = new DrawView(activity, null);
        view.setBitmap(solid(100, 100, Color.WHITE));
        // 200 px view: a 10 px frame, so the photo is drawn at 1.8 times its size from (10, 10)
        view.layout(0, 0, 200, 200);
        // The test treats X and Y as a layer's centre in photo units: bottom spans x 30–70 and top
        // spans 40–80, and both cover y 50.
        final ImageLayer bottom = new ImageLayer();
        bottom.setBitmap(solid(40, 40, Color.RED));
        bottom.setX(50);
        bottom.setY(50);
        final ImageLayer top = new ImageLayer();
        top.setBitmap(solid(40, 40, Color.BLUE));
        top.setX(60);
        top.setY(50);
        view.addLayer(bottom);
        // bottom is added first and top second, so top is drawn above it.
        view.addLayer(top);

        // Screen x 10+35×1.8=73 maps back to photo x 35, which lies inside bottom only. Screen y
        // 100 maps to (100−10)/1.8=50.
        touch(view, MotionEvent.ACTION_DOWN, 10 + 35 * 1.8f, 100);
        assertSame(bottom, view.getActiveLayer());
        // Photo x 55 lies inside both layers, and the layer added later wins.
        touch(view, MotionEvent.ACTION_DOWN, 10 + 55 * 1.8f, 100);
        assertSame(top, view.getActiveLayer());
    }

    @Test
    public void saveWritesANewPngEachTime() {
        addSticker(solid(100, 100, Color.GREEN));
        final File folder = ImageStore.getInstance(activity).getDirectory();
        shadowOf(activity).clickMenuItem(R.id.save);
        // The toast carries the saved file's path after the words "File saved ".
        final String first = ShadowToast.getTextOfLatestToast().replace("File saved ", "");
        shadowOf(activity).clickMenuItem(R.id.save);
        final String second = ShadowToast.getTextOfLatestToast().replace("File saved ", "");
        // Two saves give two different names, so the second does not overwrite the first.
        assertNotEquals(first, second);
        for (String path : new String[]{first, second}) {
            final File file = new File(path);
            assertEquals(folder, file.getParentFile());
            // Each name is 36 hex digits and dashes followed by .png, and the file sits directly
            // in the ImageStore folder.
            assertTrue(file.getName().matches("[0-9a-f-]{36}\\.png"));
        }

        final Bitmap saved = BitmapFactory.decodeFile(first);
        // the photo at its own size with a frame of 24 px: white frame, sky, sticker at the centre
        assertEquals(640 + 48, saved.getWidth());
        assertEquals(Color.WHITE, saved.getPixel(5, 5));
        // 24+10 lands 10 px inside the photo's top-left corner, past the frame.
        assertTrue(near(0xFF4FC3F7, saved.getPixel(24 + 10, 24 + 10)));
        // The sticker was added at the centre, so the saved picture's centre is green.
        assertEquals(Color.GREEN, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void choosingAShareTargetWritesTheSharedFile() {
        final ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.viewer";
        target.activityInfo.name = "com.example.viewer.Share";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), target);

        final Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The share item is opened before its submenu is read.
        menu.performIdentifierAction(R.id.share, 0);
        final SubMenu targets = menu.findItem(R.id.share).getSubMenu();
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);

        final Intent share = shadowOf(activity).getNextStartedActivity();
        final Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // getImageFile("share") names the file the share writes. The stream URI must point at it,
        // and the file must not be empty.
        final File shared = drawView.getImageFile("share");
        assertEquals("share.png", shared.getName());
        assertEquals(shared.getAbsolutePath(), new File(stream.getPath()).getAbsolutePath());
        assertTrue(shared.length() > 0);
    }

    @Test
    public void secondEffectIsAppliedToTheOriginalPhoto() throws Exception {
        final int sun = shot(drawView).getPixel((int) centreX, (int) centreY);

        // A progress dialog shows while the effect runs, and settle waits until progressDialog is
        // cleared.
        activity.applyFilter(effect("gray"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        settle(() -> activity.progressDialog == null);
        activity.applyFilter(effect("invert"));
        settle(() -> activity.progressDialog == null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The expected colour is the inverse of the original sun, not of its gray version, so the
        // second effect starts from the unfiltered photo.
        final int expected = Color.rgb(255 - Color.red(sun), 255 - Color.green(sun), 255 - Color.blue(sun));
        assertTrue(near(expected, shot(drawView).getPixel((int) centreX, (int) centreY)));
    }
}
