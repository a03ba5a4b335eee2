// Stand-in for the GL image pipeline library: a filter with several inputs whose shader reads iGlobalTime (seconds).
package project.android.imageprocessing.filter;

import android.opengl.GLES20;

public class TimedMultiInputFilter extends MultiInputFilter {
    private final long startTime = System.currentTimeMillis();
    private int timeLocation;

    public TimedMultiInputFilter(int count) {
        super(count);
    }

    @Override
    protected void m() {
        super.m();
        timeLocation = GLES20.glGetUniformLocation(e, "iGlobalTime");
    }

    @Override
    protected void p() {
        super.p();
        GLES20.glUniform1f(timeLocation, (System.currentTimeMillis() - startTime) / 1000f);
    }
}
