/*
 * Robolectric tests with native graphics cover ImageviewActivity and ImageViewTarget. The first
 * test writes a 40x30 JPEG, opens the activity with it and an orientation of 90, and calls the
 * renderers' frame callbacks by hand until the filter strip holds 18 entries. It then checks that
 * the shown bitmap is upright and that a different bitmap appears after a filter tap. The second
 * test checks which way the view turns and how it turns incoming frames back.
 */
package evrimex.bad.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;
import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.filter.CgaColorFilter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScreenTest {

    /**
     * The cast assumes the view's current drawable is a FastBitmapDrawable and throws
     * ClassCastException otherwise.
     */
    static Bitmap shown(ImageViewTarget view) {
        return ((FastBitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void showsThePhotoUprightThroughTheChosenFilter() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // The photo is 40 wide and 30 high, stored as a JPEG at quality 90.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageviewActivity.class)
                .putExtra("path", photo.getPath()).putExtra("orientation", 90);
        ImageviewActivity activity = Robolectric.buildActivity(ImageviewActivity.class, intent).setup().get();

        // the GL thread's part for the strip, until every thumbnail is in
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.photo_filter_list);
        FastImageProcessingPipeline thumbnails = ReflectionHelpers.getField(activity.findViewById(R.id.thumbnail_processing_view), "mRenderer");
        // The loop runs at most 40 frames and stops early once 18 entries exist; the assertion
        // below fails if 40 frames were not enough.
        for (int frame = 0; frame < 40 && strip.getChildCount() < 18; frame++) {
            thumbnails.onDrawFrame(null);
        }
        assertEquals(18, strip.getChildCount());
        // Index 3, the fourth strip entry, is expected to be the CGA filter.
        assertEquals("CGA", ((TextView) strip.getChildAt(3).findViewById(R.id.text_view)).getText().toString());

        FastImageProcessingPipeline pipeline = ReflectionHelpers.getField(activity, "pipeline");
        pipeline.onSurfaceCreated(null, null);
        pipeline.onSurfaceChanged(null, 320, 470);
        pipeline.onDrawFrame(null);
        ImageViewTarget view = (ImageViewTarget) activity.findViewById(R.id.photo_view);
        Bitmap first = shown(view);
        // The 40x30 photo turned by 90 is shown 30 wide and 40 tall.
        assertEquals(30, first.getWidth());
        assertEquals(40, first.getHeight());

        strip.getChildAt(3).findViewById(R.id.image_view).performClick();
        // The click only chooses the filter; its output reaches the view on the next drawn frame.
        pipeline.onDrawFrame(null);
        assertTrue(ReflectionHelpers.getField(activity, "currentFilter") instanceof CgaColorFilter);
        // assertNotSame checks that a new bitmap object was delivered, not that the pixels differ.
        assertNotSame(first, shown(view));
    }

    @Test
    public void targetTurnsTheShortWayAndTurnsFramesBack() {
        // The activity is built but not set up, so it serves only as the view's context.
        ImageviewActivity activity = Robolectric.buildActivity(ImageviewActivity.class).get();
        ImageViewTarget view = new ImageViewTarget(activity, null);
        view.layout(0, 0, 320, 470);
        // The 2x1 bitmap has red on the left and blue on the right, so the direction of a turn
        // shows in the pixel at (0, 0).
        Bitmap marked = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        marked.setPixel(0, 0, Color.RED);
        marked.setPixel(1, 0, Color.BLUE);

        // -90 is 270, reached by a quarter turn clockwise: the left pixel comes out on top
        view.setImageBitmap(marked);
        view.setDegree(-90);
        // The angle is normalised: -90 is stored as 270.
        assertEquals(270, (int) ReflectionHelpers.<Integer>getField(view, "targetDegree"));
        assertEquals(Color.RED, shown(view).getPixel(0, 0));
        // from 270 back to 0 is a quarter turn the other way
        view.setDegree(0);
        assertEquals(Color.RED, shown(view).getPixel(0, 0));
        // A width of 2 shows the bitmap is back in its original landscape shape.
        assertEquals(2, shown(view).getWidth());

        // a frame received while turned to 90 is turned back before it is shown
        view.setDegreeInstant(90);
        view.bitmapCreated(marked);
        assertEquals(1, shown(view).getWidth());
        assertEquals(Color.BLUE, shown(view).getPixel(0, 0));
    }
}
