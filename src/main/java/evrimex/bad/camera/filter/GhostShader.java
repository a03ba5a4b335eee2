/*
 * Blends each camera frame with this filter's previous output, leaving fading trails. Input 0 is
 * the upstream source and input 1 is the filter itself. drawQuad records the texture it just
 * rendered, and newTextureReady offers it as input 1 on the next frame.
 */
package evrimex.bad.camera.filter;

import android.opengl.GLES30;

import project.android.imageprocessing.filter.MultiInputFilter;
import project.android.imageprocessing.input.TextureSource;

public class GhostShader extends MultiInputFilter {

    protected int[] previousFrame;

    long lastUpdateTime;

    public GhostShader(){
        super(2);
    }

    @Override
    public void newTextureReady(int previousTexture, TextureSource src_fbo, boolean isRendertarget){
        // Re-registers both inputs when fewer than two are known or the upstream source has
        // changed, and restarts the 600 ms timer.
        if (registeredSources.size()<2 ||
                !src_fbo.equals(registeredSources.get(0))){
            //if there are only 1 Filter or
            //filter list has been changed
            clearRegisteredSources();

            registerSource(src_fbo, 0);
            registerSource(this, 1);

            lastUpdateTime=System.currentTimeMillis();
        }

        //do image processing in first filter
        super.newTextureReady(previousTexture, src_fbo, isRendertarget);

        //displaying
        if (System.currentTimeMillis()-lastUpdateTime<600){
            // Within 600 ms of registration, or before any frame has been drawn, the incoming
            // texture stands in for the previous output.
            super.newTextureReady(previousTexture, this, isRendertarget);
        }else if (previousFrame!=null){
            super.newTextureReady(previousFrame[0], this, isRendertarget);
        }else{
            super.newTextureReady(previousTexture, this, isRendertarget);
        }
    }

    @Override
    protected void drawQuad(){
        super.drawQuad();
        if (previousFrame==null){
            previousFrame=new int[1];
        }

        previousFrame[0]=outputTexture[0];//save the frame already rendered
    }

    @Override
    protected void allocateOutputTexture(){
        // Half-float storage needs OpenGL ES 3.0 and keeps the repeated blend finer than 8-bit
        // steps.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA16F, getWidth(), getHeight(), 0, GLES30.GL_RGBA, GLES30.GL_HALF_FLOAT, null);
    }

    @Override
    protected String getFragmentShader(){

        // mix(...,0.8) keeps 80% of the previous output. A pixel jumping from 0 to 1 reads 1-0.8^n
        // after n frames, about 0.67 after five.
        return "precision highp float;\n"+

                "uniform sampler2D u_Texture0;\n"+
                "uniform sampler2D u_Texture1;\n"+

                "varying vec2 v_TexCoord;\n"+

                "#define BLUR 0.1\n"+

                "void main()\n"+
                "{\n"+
                "\tvec2 uv = v_TexCoord;\n"+

                "    gl_FragColor = mix(texture2D(u_Texture0, uv), texture2D(u_Texture1, uv), 0.8);\n"+
                "}\n";
    }
}
