// Stand-in for the GL image pipeline library: a filter whose shader reads iGlobalTime (seconds).
package project.android.imageprocessing.filter;

import android.opengl.GLES20;

public class TimedFilter extends BasicFilter {
    private final long startTime = System.currentTimeMillis();
    private int timeLocation;

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        timeLocation = GLES20.glGetUniformLocation(programHandle, "iGlobalTime");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(timeLocation, (System.currentTimeMillis() - startTime) / 1000f);
    }
}
