/*
 * Records camera 0 with Robolectric's camera shadow, then builds whichever activity the package's
 * launch intent names. It sizes the camera renderer to the decor view and draws camera and
 * thumbnail frames in pairs until the strip has 18 entries or 40 pairs pass. It then prints the
 * view tree and renders the decor view to a PNG.
 */
package evrimex.bad.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

import project.android.imageprocessing.FastImageProcessingPipeline;

/**
 * Starts the app with Robolectric as its host: the manifest's launcher activity with a camera,
 * the GL thread's part until the filter strip is built, then prints the screen's views and writes
 * target/screen.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Registers camera id 0 with a default CameraInfo, so the activity finds one camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("evrimex.bad.camera");
        // The launcher class is read from the manifest's launch intent, so the same run follows
        // whichever activity the manifest names.
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View decor = activity.getWindow().getDecorView();
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.filter_list);
        FastImageProcessingPipeline camera = ReflectionHelpers.getField(activity.findViewById(R.id.camera_view), "mRenderer");
        FastImageProcessingPipeline thumbnails = ReflectionHelpers.getField(activity.findViewById(R.id.secondhandimage), "mRenderer");
        camera.onSurfaceCreated(null, null);
        // The camera surface gets the decor view's current size; the thumbnail renderer below gets
        // onSurfaceCreated only.
        camera.onSurfaceChanged(null, decor.getWidth(), decor.getHeight());
        thumbnails.onSurfaceCreated(null, null);
        // Each pass draws one camera frame and then one thumbnail frame, at most 40 times.
        for (int frame = 0; frame < 40 && strip.getChildCount() < 18; frame++) {
            camera.onDrawFrame(null);
            thumbnails.onDrawFrame(null);
        }

        print(decor, "");
        // Measuring and laying out at exactly the current size first gives every view its bounds
        // before draw.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory; FileOutputStream throws
        // FileNotFoundException if no target folder exists there.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: target/screen.png");
    }

    private static void print(View view, String indent) {
        // Only positive ids are looked up, so views without one print no "#" part.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Visible views add nothing; a sample line is `  TextView #title "Hi" (gone)`.
        String visibility = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text + visibility);
        if (view instanceof ViewGroup) {
            // The tree is printed depth first, with each level indented two more spaces.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
