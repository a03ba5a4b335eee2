// Stand-in for the GL image pipeline library: the camera preview as the pipeline's input, through a SurfaceTexture.
package project.android.imageprocessing.input;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.IOException;

public class CameraPreviewInput extends TextureSource implements SurfaceTexture.OnFrameAvailableListener {
    protected Camera camera;
    protected GLSurfaceView view;
    /** Whether the preview runs. */
    protected boolean previewEnabled = true;
    protected int cameraId = 0;
    private SurfaceTexture surfaceTexture;
    /** The camera's preview size, read when it opens and after setupCameraParameters() may have changed it. */
    private Camera.Size previewSize;

    public CameraPreviewInput(GLSurfaceView view) {
        this.view = view;
        textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        onResume();
    }

    /** Camera parameters hook, called each time the camera opens. */
    public void setupCameraParameters() {
    }

    /** Pauses: the camera is released. */
    public void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Resumes: opens the camera again and restarts its preview into the texture. */
    public void onResume() {
        if (camera != null) {
            return;
        }
        camera = Camera.open(cameraId);
        previewSize = camera.getParameters().getPreviewSize();
        if (surfaceTexture != null) {
            startPreview();
        }
    }

    /** Starts or stops the preview as previewEnabled says. */
    protected void updatePreviewState() {
        if (camera == null) {
            return;
        }
        if (previewEnabled) {
            camera.startPreview();
        } else {
            camera.stopPreview();
        }
    }

    private void startPreview() {
        setupCameraParameters();
        previewSize = camera.getParameters().getPreviewSize();
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            Log.e("CameraInput", "preview texture", e);
        }
        updatePreviewState();
    }

    @Override
    public void drawFrame() {
        if (camera != null) {
            // a quarter turn draws the preview upright on a portrait screen
            if (rotation % 2 == 1) {
                setRenderSize(previewSize.height, previewSize.width);
            } else {
                setRenderSize(previewSize.width, previewSize.height);
            }
        }
        super.drawFrame();
    }

    @Override
    protected String getFragmentShader() {
        return "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES u_Texture0;\nvarying vec2 v_TexCoord;\nvoid main() {\n   gl_FragColor = texture2D(u_Texture0, v_TexCoord);\n}\n";
    }

    @Override
    protected void initWithGLContext() {
        super.initWithGLContext();
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        inputTexture = texture[0];
        surfaceTexture = new SurfaceTexture(inputTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    protected void drawQuad() {
        surfaceTexture.updateTexImage();
        super.drawQuad();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        markAsDirty();
        view.requestRender();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
            GLES20.glDeleteTextures(1, new int[] {inputTexture}, 0);
            inputTexture = 0;
        }
    }
}
