/*
 * Keeps the angle it is drawing and the angle it is heading for, both in 0..359. turnTo either
 * jumps straight to the target or records the start angle, direction and end time. onDraw then
 * works out the angle from the clock on each draw and invalidates until the target is reached.
 */
package evrimex.bad.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * Image view for buttons and thumbnails that draws its image turned to a degree, either at once or
 * with a short animation the short way round.
 */
public class RotateImageView extends ImageView {
    /** Degrees per second of the animated turn. */
    private static final int ANIMATION_SPEED = 270;
    /**
     * Always kept in 0..359 by the same folding that turnTo uses.
     */
    private int currentDegree = 0;
    private int startDegree = 0;
    private int targetDegree = 0;
    private boolean clockwise = false;
    private long animationStartTime = 0;
    private long animationEndTime = 0;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegree(int degree) {
        turnTo(degree, true);
    }

    public void setDegreeInstant(int degree) {
        turnTo(degree, false);
    }

    private void turnTo(int degree, boolean animate) {
        // Folds any angle into range: -90 gives -90 + 360 = 270, and 450 gives 90.
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        // A request for the current target does nothing, so a running animation is not restarted.
        if (degree == targetDegree) return;
        targetDegree = degree;
        if (animate) {
            // Starts from the angle drawn now, so a turn interrupted midway carries on from where
            // it stands.
            startDegree = currentDegree;
            animationStartTime = AnimationUtils.currentAnimationTimeMillis();
            // The difference is folded into -180..180 so the turn goes the short way.
            int diff = targetDegree - currentDegree;
            if (diff < 0) diff += 360;
            if (diff > 180) diff -= 360;
            clockwise = diff >= 0;
            // The duration follows from the angle: 90 degrees takes 90 × 1000 / 270 = 333 ms.
            animationEndTime = animationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;
        } else {
            currentDegree = targetDegree;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentDegree != targetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < animationEndTime) {
                // Degrees turned so far: 100 ms in gives 270 × 100 / 1000 = 27.
                int turned = (int) (ANIMATION_SPEED * (time - animationStartTime) / 1000);
                int degree = startDegree + (clockwise ? turned : -turned);
                currentDegree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                // Asks for another draw so the animation keeps moving.
                invalidate();
            } else {
                // Snaps to the target at the end, so integer rounding never leaves the turn short.
                currentDegree = targetDegree;
            }
        }
        canvas.save();
        // The canvas turns against the degree about the centre: 90 draws the image a quarter turn
        // counterclockwise.
        canvas.rotate(-currentDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
