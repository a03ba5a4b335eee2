/*
 * Holds a fixed radius and distortion amount and feeds them to the u_Radius and u_DistortionAmount
 * uniforms. Their handles are looked up after the base class sets up its own, and on each pass the
 * values are uploaded after the base values.
 */
package evrimex.bad.camera.filter;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;

public class BulgeShader extends BasicFilter{
    protected float radius;
    protected float distortionAmount;

    private int radiusLocation;
    private int distortionLocation;

    public BulgeShader(float radius, float distortionAmount){
        this.radius = radius;
        this.distortionAmount = distortionAmount;
    }

    /**
     * Returns 1 for ShaderKeys.warpName and 0 for every other name; a null name throws.
     */
    @Override
    public float getValue(String name){
        if(name.equals(ShaderKeys.warpName)){
            return 1;
        }

        return 0;
    }

    @Override
    protected void initShaderHandles(){
        super.initShaderHandles();
        radiusLocation = GLES20.glGetUniformLocation(programHandle, "u_Radius");
        distortionLocation = GLES20.glGetUniformLocation(programHandle, "u_DistortionAmount");
    }

    @Override
    protected void passShaderValues(){
        super.passShaderValues();
        GLES20.glUniform1f(radiusLocation, radius);
        GLES20.glUniform1f(distortionLocation, distortionAmount);
    }
}
