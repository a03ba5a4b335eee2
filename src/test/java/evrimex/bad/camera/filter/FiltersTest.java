/*
 * Robolectric tests cover the filter set. Host is a bare activity implementing FilterListener, so
 * FilterPicker can be built. The first test takes the picker's 18 filters plus NormalFilter, feeds
 * each one frame from a new BitmapInput into a recording target, and checks the delivered texture,
 * width, program, warp value and multi-input sources. The second test reads two shaders' raw
 * resource sources. The third shows that a MultiInputFilter outputs only after every registered
 * source has delivered.
 */
package evrimex.bad.camera.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import evrimex.bad.camera.FilterListener;
import evrimex.bad.camera.FilterPicker;
import evrimex.bad.camera.filters.FilterBase;
import evrimex.bad.camera.filters.NormalFilter;
import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.TextureTarget;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.MultiInputFilter;
import project.android.imageprocessing.input.BitmapInput;
import project.android.imageprocessing.input.TextureSource;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    public static class Host extends Activity implements FilterListener {
        @Override
        public void onFilterSelected(FilterBase filter) {
        }
    }

    @Test
    public void everyFilterRendersAFrameIntoItsTarget() {
        Activity host = Robolectric.buildActivity(Host.class).create().get();
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        FastImageProcessingView view = new FastImageProcessingView(host, null);
        // Copying the picker's private list lets NormalFilter be added without changing the
        // picker.
        List<FilterBase> filters = new ArrayList<FilterBase>(ReflectionHelpers.<List<FilterBase>>getField(new FilterPicker(host, true, frame, view), "filters"));
        assertEquals(18, filters.size());
        filters.add(new NormalFilter(host));

        List<String> multiInput = new ArrayList<String>();
        for (FilterBase filterBase : filters) {
            // When createFilter returns null, the filter held by getFilter is used instead.
            BasicFilter filter = filterBase.createFilter(host);
            if (filter == null) {
                filter = filterBase.getFilter();
            }
            // Each filter gets a new 64x48 BitmapInput, so no frame left over from an earlier
            // filter is involved.
            BitmapInput source = new BitmapInput(view, frame);
            final List<TextureSource> delivered = new ArrayList<TextureSource>();
            source.addTarget(filter);
            filter.addTarget(new TextureTarget() {
                @Override
                public void newTextureReady(int texture, TextureSource from, boolean last) {
                    assertNotEquals(0, texture);
                    delivered.add(from);
                }
            });
            source.drawFrame();

            String name = filterBase.getName();
            // The filter's name is the assertion message, so a failure names the filter.
            assertEquals(name, 1, delivered.size());
            assertSame(name, filter, delivered.get(0));
            assertEquals(name, 64, filter.getWidth());
            assertNotEquals(name, 0, (int) ReflectionHelpers.<Integer>getField(filter, "programHandle"));
            // The warp value must be exactly 1 for a BulgeShader and 0 for every other filter.
            assertEquals(name, filter instanceof BulgeShader ? 1f : 0f, filter.getValue(ShaderKeys.warpName), 0f);
            if (filter instanceof MultiInputFilter) {
                multiInput.add(name);
                // The BitmapInput must be a multi-input filter's first registered source.
                assertSame(name, source, ReflectionHelpers.<List<TextureSource>>getField(filter, "registeredSources").get(0));
            }
        }
        // The names are collected in the picker's order, and only these three filters take several
        // inputs.
        assertEquals("[frost, blur, timewarp]", multiInput.toString());
    }

    @Test
    public void rawShadersAreReadFromResources() {
        Activity host = Robolectric.buildActivity(Host.class).create().get();
        String warp = ReflectionHelpers.getField(new WarpShader(host), "shaderSource");
        String wave = ReflectionHelpers.getField(new WaveShader(host), "shaderSource");
        assertTrue(warp.contains("u_Speed") && warp.contains("gl_FragColor"));
        assertTrue(wave.contains("iOrientation") && wave.contains("gl_FragColor"));
    }

    @Test
    public void multiInputFilterWaitsForEverySource() {
        Activity host = Robolectric.buildActivity(Host.class).create().get();
        FastImageProcessingView view = new FastImageProcessingView(host, null);
        view.setPipeline(new FastImageProcessingPipeline());
        BitmapInput first = new BitmapInput(view, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        BitmapInput second = new BitmapInput(view, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The filter waits for two inputs: first at slot 0 and second at slot 1.
        MultiInputFilter blend = new MultiInputFilter(2);
        blend.registerSource(first, 0);
        blend.registerSource(second, 1);
        final int[] frames = new int[1];
        blend.addTarget(new TextureTarget() {
            @Override
            public void newTextureReady(int texture, TextureSource from, boolean last) {
                frames[0]++;
            }
        });
        // A texture from the second source alone produces no output.
        blend.newTextureReady(5, second, false);
        assertEquals(0, frames[0]);
        blend.newTextureReady(6, first, false);
        // Once the first source arrives, exactly one frame goes out.
        assertEquals(1, frames[0]);
        // The width comes from the first source (8), not from the second (4), even though the
        // second delivered first.
        assertEquals(8, blend.getWidth());
    }
}
