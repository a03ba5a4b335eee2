// Stand-in for the GL image pipeline library: a bitmap as the pipeline's input.
package project.android.imageprocessing.input;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import project.android.imageprocessing.helper.TextureHelper;

public class BitmapInput extends TextureSource {
    private final GLSurfaceView view;
    private final Bitmap bitmap;

    public BitmapInput(GLSurfaceView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
        setRenderSize(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void initWithGLContext() {
        super.initWithGLContext();
        inputTexture = TextureHelper.loadTexture(bitmap);
    }

    @Override
    protected void markAsDirty() {
        super.markAsDirty();
        view.requestRender();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (inputTexture != 0) {
            GLES20.glDeleteTextures(1, new int[] {inputTexture}, 0);
            inputTexture = 0;
        }
    }
}
