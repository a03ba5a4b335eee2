// Stand-in for the GL image pipeline library: the camera preview as the pipeline's input, through a SurfaceTexture.
package project.android.imageprocessing.input;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.IOException;

public class CameraPreviewInput extends TextureSource implements SurfaceTexture.OnFrameAvailableListener {
    private static final int TEXTURE_EXTERNAL_OES = 36197;
    protected Camera z;
    protected GLSurfaceView D;
    /** Whether the preview runs. */
    protected boolean E = true;
    protected int cameraId = 0;
    private SurfaceTexture surfaceTexture;
    /** The camera's preview size, read when it opens and after y() may have changed it. */
    private Camera.Size previewSize;

    public CameraPreviewInput(GLSurfaceView view) {
        D = view;
        textureTarget = TEXTURE_EXTERNAL_OES;
        w();
    }

    /** Camera parameters hook, called each time the camera opens. */
    public void y() {
    }

    /** Pauses: the camera is released. */
    public void v() {
        if (z != null) {
            z.stopPreview();
            z.release();
            z = null;
        }
    }

    /** Resumes: opens the camera again and restarts its preview into the texture. */
    public void w() {
        if (z != null) {
            return;
        }
        z = Camera.open(cameraId);
        previewSize = z.getParameters().getPreviewSize();
        if (surfaceTexture != null) {
            startPreview();
        }
    }

    /** Starts or stops the preview as E says. */
    protected void q() {
        if (z == null) {
            return;
        }
        if (E) {
            z.startPreview();
        } else {
            z.stopPreview();
        }
    }

    private void startPreview() {
        y();
        previewSize = z.getParameters().getPreviewSize();
        try {
            z.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            Log.e("CameraInput", "preview texture", e);
        }
        q();
    }

    @Override
    public void drawFrame() {
        if (z != null) {
            // a quarter turn draws the preview upright on a portrait screen
            if (a % 2 == 1) {
                a(previewSize.height, previewSize.width);
            } else {
                a(previewSize.width, previewSize.height);
            }
        }
        super.drawFrame();
    }

    @Override
    protected String h() {
        return "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES u_Texture0;\nvarying vec2 v_TexCoord;\nvoid main() {\n   gl_FragColor = texture2D(u_Texture0, v_TexCoord);\n}\n";
    }

    @Override
    protected void n() {
        super.n();
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameterf(TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        k = texture[0];
        surfaceTexture = new SurfaceTexture(k);
        surfaceTexture.setOnFrameAvailableListener(this);
        if (z != null) {
            startPreview();
        }
    }

    @Override
    protected void c() {
        surfaceTexture.updateTexImage();
        super.c();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        r();
        D.requestRender();
    }

    @Override
    public void b() {
        super.b();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
            GLES20.glDeleteTextures(1, new int[] {k}, 0);
            k = 0;
        }
    }
}
