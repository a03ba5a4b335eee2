// Stand-in for the GL image pipeline library: a bitmap as the pipeline's input.
package project.android.imageprocessing.e;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

public class c_2 extends b_2 {
    private final GLSurfaceView view;
    private final Bitmap bitmap;

    public c_2(GLSurfaceView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
        a(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void n() {
        super.n();
        k = project.android.imageprocessing.d.a_2.a(bitmap);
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
