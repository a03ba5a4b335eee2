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
        a(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void n() {
        super.n();
        k = TextureHelper.a(bitmap);
    }

    @Override
    protected void r() {
        super.r();
        view.requestRender();
    }

    @Override
    public void b() {
        super.b();
        if (k != 0) {
            GLES20.glDeleteTextures(1, new int[] {k}, 0);
            k = 0;
        }
    }
}
