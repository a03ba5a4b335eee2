/*
 * An OrientationFilter that reads a noise texture alongside its input. The noise bitmap is decoded
 * when the filter is built, uploaded in initShaderHandles once the GL program exists, bound to
 * texture unit 1 on every pass, and deleted in destroy.
 */
package evrimex.bad.camera.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import evrimex.bad.camera.R;
import evrimex.bad.camera.media.BitmapCache;
import project.android.imageprocessing.helper.TextureHelper;

/**
 * VHS tape look: rows are pushed sideways by a noise texture that scrolls with time, the red and
 * blue channels drift apart, and dark scanlines roll down the picture.
 */
public class VhsGlitchFilter extends OrientationFilter {
    private Bitmap noiseBitmap;
    private int noiseTexture;
    private int noiseLocation;

    public VhsGlitchFilter(Context context) {
        // RGB_565 is enough, since the shader reads only the red channel of the noise.
        this.noiseBitmap = BitmapCache.getInstance().loadBitmap(context, R.drawable.noise7, Bitmap.Config.RGB_565);
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // The noise is uploaded with the program, once a GL context exists.
        this.noiseTexture = TextureHelper.loadTexture(this.noiseBitmap);
        // super has already run, so programHandle is valid for the lookup.
        this.noiseLocation = GLES20.glGetUniformLocation(this.programHandle, "u_Texture1");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // The noise texture goes on unit 1, and u_Texture1 is pointed at it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.noiseTexture);
        GLES20.glUniform1i(this.noiseLocation, 1);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Deleted after the parent's cleanup, on the same GL thread.
        GLES20.glDeleteTextures(1, new int[]{this.noiseTexture}, 0);
    }

    @Override
    protected String getFragmentShader() {
        // Rows move only where the noise is at least 0.6: noise from 0.6 to 1.0 gives shifts of
        // 0.003 to 0.015 of the width. Red and blue are read 0.004 either side, and the scanline
        // factor runs from 0.7 to 1.0.
        return "precision highp float;\nuniform sampler2D u_Texture0;\nuniform sampler2D u_Texture1;\nvarying vec2 v_TexCoord;\nuniform vec2 u_Size;\nuniform float iGlobalTime;\nuniform float iOrientation;\nvoid main()\n{\n    vec2 uv = v_TexCoord;\n    float noise = texture2D(u_Texture1, vec2(0.5, fract(uv.y * 0.5 + iGlobalTime * 0.3))).r;\n    float shift = (noise - 0.5) * 0.03 * step(0.6, noise);\n    uv.x += shift;\n    float r = texture2D(u_Texture0, uv + vec2(0.004, 0.0)).r;\n    float g = texture2D(u_Texture0, uv).g;\n    float b = texture2D(u_Texture0, uv - vec2(0.004, 0.0)).b;\n    float scan = 0.85 + 0.15 * sin((uv.y + iGlobalTime * 0.1) * u_Size.y * 0.5);\n    gl_FragColor = vec4(vec3(r, g, b) * scan, 1.0);\n}\n";
    }
}
