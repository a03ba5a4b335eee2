// Stand-in for the GL image pipeline library: the basic filter, drawing its source's texture through its program; its shader may read u_Size (pixels).
package project.android.imageprocessing.filter;

import android.opengl.GLES20;

import project.android.imageprocessing.TextureTarget;
import project.android.imageprocessing.input.TextureSource;

public class BasicFilter extends TextureSource implements TextureTarget {
    private int sizeLocation;

    /** A filter's answer to a named key; the basic filter knows none. */
    public float a(String name) {
        return 0;
    }

    @Override
    public void a(int texture, TextureSource source, boolean last) {
        k = texture;
        a(source.k(), source.i());
        drawFrame();
    }

    @Override
    protected void m() {
        super.m();
        sizeLocation = GLES20.glGetUniformLocation(e, "u_Size");
    }

    @Override
    protected void p() {
        super.p();
        GLES20.glUniform2f(sizeLocation, k(), i());
    }
}
