/*
 * Runs a timed fragment shader whose source text is loaded once from a raw resource, and adds a
 * u_Speed uniform. Its handle is looked up after the base handles, and on every pass its value is
 * uploaded after the base values.
 */
package evrimex.bad.camera.filter;

import android.content.Context;
import android.opengl.GLES20;

import evrimex.bad.camera.R;
import evrimex.bad.camera.RawResourceReader;
import project.android.imageprocessing.filter.TimedFilter;

public class WarpShader extends TimedFilter{
    String shaderSource = "";
    /**
     * Stays 1; nothing in this class changes it.
     */
    private float speed = 1;
    private int speedLocation;

    public WarpShader(Context context){
        super();
        // Runs once when the shader is constructed; getFragmentShader returns this text whenever
        // the program is built.
        shaderSource = RawResourceReader.readRawResource(context, R.raw.warp_shader);
    }

    @Override
    protected String getFragmentShader(){
        return shaderSource;
    }

    /**
     * Must hold GL-context
     */
    @Override
    protected void initShaderHandles(){
        super.initShaderHandles();
        speedLocation = GLES20.glGetUniformLocation(programHandle, "u_Speed");
    }

    @Override
    protected void passShaderValues(){
        super.passShaderValues();
        GLES20.glUniform1f(speedLocation, speed);
    }

}
