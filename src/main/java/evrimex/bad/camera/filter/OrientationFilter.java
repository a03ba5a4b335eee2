package evrimex.bad.camera.filter;

import android.opengl.GLES20;
import project.android.imageprocessing.filter.TimedFilter;

/**
 * Base class for filters whose shader reads iOrientation. The field defaults to 0 and is uploaded
 * on every draw.
 */
public class OrientationFilter extends TimedFilter {
    private int orientationLocation;
    float orientation = 0.0f;

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // The location is looked up after the superclass builds programHandle, so
        // super.initShaderHandles() has to run first.
        this.orientationLocation = GLES20.glGetUniformLocation(this.programHandle, "iOrientation");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(this.orientationLocation, this.orientation);
    }
}
