// Stand-in for the GL image pipeline library: the basic filter, drawing its source's texture through its program; its shader may read u_Size (pixels).
package project.android.imageprocessing.filter;

import android.opengl.GLES20;

import project.android.imageprocessing.TextureTarget;
import project.android.imageprocessing.input.TextureSource;

public class BasicFilter extends TextureSource implements TextureTarget {
    private int sizeLocation;

    /** A filter's answer to a named key; the basic filter knows none. */
    public float getValue(String name) {
        return 0;
    }

    @Override
    public void newTextureReady(int texture, TextureSource source, boolean last) {
        inputTexture = texture;
        setRenderSize(source.getWidth(), source.getHeight());
        drawFrame();
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        sizeLocation = GLES20.glGetUniformLocation(programHandle, "u_Size");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform2f(sizeLocation, getWidth(), getHeight());
    }
}
