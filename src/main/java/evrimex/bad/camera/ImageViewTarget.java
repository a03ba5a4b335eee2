/*
 * Zoomable image view that takes finished bitmaps from the processing output, turns them by the
 * current target angle and picks a scale type from their aspect against the screen.
 */
package evrimex.bad.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import project.android.imageprocessing.output.BitmapOutput;

public class ImageViewTarget extends ImageViewTouch implements BitmapOutput.Callback {
    Activity activity;
    /**
     * The context must be an Activity, since bitmaps are posted to its UI thread.
     */
    public ImageViewTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity)context;
    }

    /**
     * Rotation runs on the calling thread and only display is posted to the UI thread; a target of
     * 90 turns the bitmap by -90.
     */
    @Override
    public void bitmapCreated(final Bitmap bitmap) {
        Bitmap processedBitmap = bitmap;
        if (targetDegree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(-targetDegree);
            processedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } 
        final Bitmap b = processedBitmap;

        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDisplayType(DisplayType.FIT_TO_SCREEN);
                    setAdjustViewBounds(true);
                    setImageBitmap(b);
                }
            });
    }

    private int lastDegree = 0;
    private int targetDegree = 0;
    private long lastUpdateTime = 0;

    /**
     * Normalises to 0 to 359 and turns the shown bitmap by the shortest step from the last angle:
     * from 0 to -90, which becomes 270, the step is 270 - 360 = -90, so it rotates by +90. A
     * bitmap must already be shown.
     */
    public void setDegree(int degree) {
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        targetDegree = degree;
        lastUpdateTime = AnimationUtils.currentAnimationTimeMillis();
        int diff = targetDegree - lastDegree;
        if (diff < 0) diff += 360;
        if (diff > 180) diff -= 360;
        Bitmap bitmap = ((it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable) getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(-diff);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        lastDegree = degree;
    }

    /**
     * Only records the new angle and redraws, leaving the shown bitmap as it is; the next
     * bitmapCreated uses it. An unchanged angle returns early.
     */
    public void setDegreeInstant(int degree) {
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        if (degree == targetDegree) return;
        targetDegree = degree;
        lastUpdateTime = AnimationUtils.currentAnimationTimeMillis();
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap, null, -1, -1);
        Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point pt = new Point();
        display.getSize(pt);
        // Screen height over width is compared with the bitmap's: a square, wide or
        // taller-than-screen bitmap is centred, any other portrait one sits at the top, so a
        // 1080x1440 bitmap on a 1080x1920 screen is top aligned.
        float r = (float)pt.y / (float)pt.x;

        float br = (float)bitmap.getHeight() / (float)bitmap.getWidth();
        if (br <= 1.f || br >= r) {
            setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            setScaleType(ImageView.ScaleType.FIT_START);
        }
    }
}
