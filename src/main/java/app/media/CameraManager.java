package app.media;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import project.android.imageprocessing.input.CameraPreviewInput;

/**
 * Camera preview source that picks a preview size from the parent view's shape, reports it to the
 * listener, and can toggle the torch.
 */
public class CameraManager extends CameraPreviewInput {

    CameraCallback sizeListener;
    private float fingerSpacing;

    public CameraManager(GLSurfaceView view, CameraCallback listener)
    {
        super(view);

        sizeListener = listener;
    }

    private Camera.Size findPreviewSize(List<Camera.Size> sizes, int width, int height)
    {
        // Height over width of the view is compared with width over height of camera sizes, so a
        // portrait 1080x1920 view gives 1.78 and matches a landscape 1280x720 size.
        double targetRatio = (double) height / width;
        // With no size list the result is null, and setupCameraParameters() leaves the camera
        // parameters unchanged.
        if (sizes == null)
            return null;

        // Tallest size between 400 and 720 lines whose ratio is close to the target
        Camera.Size best = null;
        double maxD = 0.0;
        for (Camera.Size size : sizes)
            if (!(Math.abs((double) size.width / size.height - targetRatio) > 0.1)
                    && (size.height < 720) && (size.height >= 400) && (size.height > maxD)) {
                maxD = size.height;
                best = size;
            }

        // Otherwise the 480-line size closest to the target ratio
        if (best == null) {
            double optimalD = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                double ratio = (double) size.width / size.height;
                double sizeHeight = size.height;
                // Only an exact 480-line height qualifies here; if none exists the result stays
                // null.
                if (sizeHeight == 480) {
                    double difD = ratio - targetRatio;
                    if (optimalD > Math.abs(difD)) {
                        optimalD = Math.abs(difD);
                        best = size;
                    }
                }
            }
        }

        return best;
    }

    public int getTextureId() {
        return this.inputTexture;
    }

    public void toggleTorch() {
        if (this.camera == null)
            return;

        Camera.Parameters parameters = this.camera.getParameters();
        // null on a camera without flash, such as most front cameras
        if (parameters.getFlashMode() == null)
            return;
        // Any mode other than torch, including off or auto, switches the torch on.
        if (parameters.getFlashMode().equals("torch")) {
            parameters.setFlashMode("off");
            this.camera.setParameters(parameters);
        }
        else {
            parameters.setFlashMode("torch");
            this.camera.setParameters(parameters);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        super.onFrameAvailable(texture);
    }

    @Override
    public void setupCameraParameters() {
        if (this.camera == null)
            return;

        // The parent's size is used, not the GLSurfaceView's own size.
        int width = ((View)view.getParent()).getWidth();
        int height = ((View)view.getParent()).getHeight();
        Camera.Parameters parameters = this.camera.getParameters();
        Camera.Size previewSize = findPreviewSize(parameters.getSupportedPreviewSizes(), width, height);
        // The chosen size becomes the preview's; with none the camera keeps its own
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            this.camera.setParameters(parameters);
            if (sizeListener != null) {
                sizeListener.onPreviewSizeChanged(previewSize.width, previewSize.height);
            }
        }
    }

    public void switchCamera() {
        // The camera is released and the next one opened; the preview restarts into the same
        // texture.
        onPause();
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        onResume();
    }

    /**
     * Two fingers zoom in or out as they spread or pinch; a lifted single finger focuses.
     */
    public void handleTouch(MotionEvent event) {
        if (this.camera == null)
            return;

        Camera.Parameters parameters = this.camera.getParameters();
        if (event.getPointerCount() > 1) {
            float spacing = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && parameters.isZoomSupported() && fingerSpacing > 0) {
                int zoom = parameters.getZoom();
                if (spacing > fingerSpacing && zoom < parameters.getMaxZoom())
                    zoom++;
                else if (spacing < fingerSpacing && zoom > 0)
                    zoom--;
                parameters.setZoom(zoom);
                this.camera.setParameters(parameters);
            }
            fingerSpacing = spacing;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            fingerSpacing = 0;
            this.camera.autoFocus(null);
        }
    }

    /**
     * 1 is portrait: the preview is drawn a quarter turn round.
     */
    public void setOrientationMode(int mode) {
        rotation = mode;
    }

    public int getPreviewWidth() {
        return this.camera.getParameters().getPreviewSize().width;
    }

    public int getPreviewHeight() {
        return this.camera.getParameters().getPreviewSize().height;
    }

    public void setEnabled(boolean enabled) {
        previewEnabled = enabled;
        updatePreviewState();
    }

    public interface CameraCallback {
        void onPreviewSizeChanged(float width, float height);
    }

}
