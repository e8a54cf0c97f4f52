/*
 * Robolectric tests for photo effects. A Filter holds an ordered list of Processors and applies
 * them to a bitmap, and HomeActivity shows one carousel thumbnail per effect. The tests build
 * filters either from JSON or from hand-made processor chains. They check the pixel-array path,
 * the bitmap path taken when a chain holds a bitmap-based processor, the skipping of broken or
 * unknown processors, and that the source bitmap is left unaltered.
 */
package com.talvetor.filters;

import static com.talvetor.sketch.TestSupport.near;
import static com.talvetor.sketch.TestSupport.settle;
import static com.talvetor.sketch.TestSupport.shot;
import static com.talvetor.sketch.TestSupport.solid;
import static com.talvetor.sketch.TestSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvetor.filters.processor.ColorMatrixProcessor;
import com.talvetor.filters.processor.Processor;
import com.talvetor.filters.processor.gpuimage.GPUImageProcessor;
import com.talvetor.sketch.DrawView;
import com.talvetor.sketch.HomeActivity;
import com.talvetor.sketch.ImageUtils;
import com.talvetor.sketch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * A colour matrix of four rows of five, the same form ColorMatrixProcessor takes. Each colour
     * channel becomes 255 minus itself and alpha is kept, so the matrix inverts colours.
     */
    private static final String INVERT = "{\"type\": \"colorMatrix\", \"matrix\": [-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0]}";

    private static final int PINK = 0xFFF08040;

    /**
     * PINK run through INVERT: 255−0xF0=0x0F, 255−0x80=0x7F, 255−0x40=0xBF, with alpha 0xFF kept.
     */
    private static final int INVERTED_PINK = 0xFF0F7FBF;

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A pixel processor that counts how it is run.
     */
    static class Counting extends Processor {
        /**
         * Counts calls to apply only. filter returns its buffer unchanged, so a count of 1 shows
         * the bitmap path ran this processor exactly once.
         */
        int applied;

        @Override
        public int[] filter(int[] argbBuf, int width, int height) {
            return argbBuf;
        }

        @Override
        public Bitmap apply(Bitmap src) {
            applied++;
            return super.apply(src);
        }
    }

    private static Processor invert() throws Exception {
        return Processor.fromJson(INVERT);
    }

    private static Filter chain(Processor... processors) {
        final Filter filter = new Filter();
        // Copies the varargs into a new ArrayList, a list separate from the array behind
        // Arrays.asList.
        filter.setProcessors(new ArrayList<Processor>(Arrays.asList(processors)));
        return filter;
    }

    @Test
    public void carouselShowsEachEffectAndATapAppliesIt() throws Exception {
        final HomeActivity activity = startHome(new Intent(Intent.ACTION_MAIN)).get();
        final LinearLayout carousel = activity.findViewById(R.id.carousel);
        final DrawView drawView = activity.findViewById(R.id.drawView);
        // The sun's colour at the photo's centre, used as the input for every effect's expected
        // thumbnail pixel.
        final int sun = shot(drawView).getPixel(drawView.getWidth() / 2, drawView.getHeight() / 2);
        // A 133×100 bitmap of that one colour: 640×480 scaled to a height of 100 px rounds to 133
        // wide, so (66, 50) is its centre.
        final Bitmap small = ImageUtils.scaleBitmap(solid(1, 1, sun), 133, 100);
        final List filters = Filter.listFilters(activity);
        int invertAt = -1;
        for (int i = 0; i < filters.size(); i++) {
            final Filter filter = (Filter) filters.get(i);
            final Bitmap thumbnail = ((BitmapDrawable) ((ImageView) carousel.getChildAt(i)).getDrawable()).getBitmap();
            // Each thumbnail's centre must match the effect applied to the plain colour. The
            // identifier names the failing effect in the message.
            assertTrue(filter.getIdentifier(), near(filter.apply(small).getPixel(66, 50), thumbnail.getPixel(66, 50)));
            if ("invert".equals(filter.getIdentifier())) {
                invertAt = i;
            }
        }

        carousel.getChildAt(invertAt).performClick();
        // Inversion worked out by hand for each channel, independent of the filter code.
        final int inverted = Color.rgb(255 - Color.red(sun), 255 - Color.green(sun), 255 - Color.blue(sun));
        // The tap's result is awaited with settle rather than checked at once.
        settle(() -> near(inverted, shot(drawView).getPixel(drawView.getWidth() / 2, drawView.getHeight() / 2)));
    }

    @Test
    public void listGivesTheEffectNames() {
        final List names = Filter.list(context);
        assertEquals(4, names.size());
        assertTrue(names.containsAll(Arrays.asList("original", "gray", "sepia", "invert")));
        // The sepia.json template loads as a chain of two processors.
        assertEquals(2, Filter.loadTemplate(context, "sepia.json").getProcessors().size());
    }

    @Test
    public void unknownProcessorIsSkippedAndTextThatIsNotJsonGivesNoProcessors() {
        // "blur" is not a known processor type, so only the INVERT processor is kept.
        final Filter known = Filter.fromJson(context, "{\"identifier\": \"x\", \"minVersion\": \"1\", \"processors\": [" + INVERT + ", {\"type\": \"blur\"}]}", "x");
        assertEquals(1, known.getProcessors().size());
        assertEquals("x", known.getIdentifier());

        // Text that is not JSON still yields a Filter, but with no processors.
        final Filter broken = Filter.fromJson(context, "not json", "broken");
        assertTrue(broken.getProcessors().isEmpty());
        final Bitmap src = solid(4, 4, PINK);
        // An empty chain returns a copy: a different bitmap with the same pixels.
        final Bitmap copy = broken.apply(src);
        assertNotSame(src, copy);
        assertEquals(PINK, copy.getPixel(1, 1));
    }

    @Test
    public void pixelPathKeepsTheSourceAndSkipsAThrowingProcessor() throws Exception {
        final Processor throwing = new Processor() {
            @Override
            public int[] filter(int[] argbBuf, int width, int height) {
                throw new IllegalStateException("broken processor");
            }
        };
        final Bitmap src = solid(4, 4, PINK);
        // The throwing processor comes first. The chain skips it and still inverts, while the
        // source keeps PINK.
        final Bitmap result = chain(throwing, invert()).apply(src);
        assertEquals(INVERTED_PINK, result.getPixel(2, 2));
        assertEquals(PINK, src.getPixel(2, 2));
    }

    @Test
    public void oneBitmapProcessorRunsTheWholeChainOnBitmapsAndKeepsTheSource() throws Exception {
        final Counting counting = new Counting();
        // The plain GPUImageFilter brings no effect of its own to the result, which is expected to
        // be just the inverse of PINK.
        final GPUImageProcessor gpu = new GPUImageProcessor() {
            @Override
            public GPUImageFilter createFilter() {
                return new GPUImageFilter();
            }
        };
        gpu.setContext(context);
        final Bitmap src = solid(4, 4, PINK);
        final Bitmap result = chain(counting, invert(), gpu).apply(src);
        // With a bitmap-based processor in the chain, every step runs on bitmaps, so Counting's
        // apply is called exactly once.
        assertEquals(1, counting.applied);
        assertEquals(INVERTED_PINK, result.getPixel(2, 2));
        // The result is a new bitmap, and the source is neither recycled nor changed.
        assertNotSame(src, result);
        assertFalse(src.isRecycled());
        assertEquals(PINK, src.getPixel(2, 2));
    }

    @Test
    public void colorMatrixClampsEachChannel() {
        final Processor brighter = new ColorMatrixProcessor(new float[]{
                2, 0, 0, 0, 0,
                0, 1, 0, 0, -100,
                0, 0, 1, 0, 0,
                0, 0, 0, 1, 0});
        // 0x80A05010: red 0xA0×2=320 clamps to 0xFF, green 0x50−100=−20 clamps to 0, and blue 0x10
        // and alpha 0x80 pass through, giving 0x80FF0010.
        final int[] out = brighter.filter(new int[]{0x80A05010}, 1, 1);
        assertEquals(0x80FF0010, out[0]);
    }
}
