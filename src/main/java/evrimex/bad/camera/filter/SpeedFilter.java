/*
 * A time-driven filter that reads a second texture alongside its input. The frost bitmap is
 * decoded when the filter is built, uploaded once the GL program exists in initShaderHandles,
 * bound to texture unit 1 on every pass, and deleted in destroy.
 */
package evrimex.bad.camera.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import evrimex.bad.camera.R;
import evrimex.bad.camera.media.BitmapCache;
import project.android.imageprocessing.filter.TimedFilter;
import project.android.imageprocessing.helper.TextureHelper;

/**
 * Under-water look: the frost texture, drifting with time, ripples the picture and a blue-green
 * tint is mixed in.
 */
public class SpeedFilter extends TimedFilter {
    private Bitmap rippleBitmap;
    private int rippleTexture;
    private int rippleLocation;

    public SpeedFilter(Context context) {
        // Only the bitmap is decoded here; the texture upload has to wait for a GL context.
        this.rippleBitmap = BitmapCache.getInstance().loadBitmap(context, R.drawable.frost, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // super runs first so programHandle exists for the uniform lookup.
        this.rippleTexture = TextureHelper.loadTexture(this.rippleBitmap);
        this.rippleLocation = GLES20.glGetUniformLocation(this.programHandle, "u_Texture1");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // The ripple texture is bound to unit 1, and the sampler u_Texture1 is set to read unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.rippleTexture);
        GLES20.glUniform1i(this.rippleLocation, 1);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Frees the GL texture after the parent's cleanup; like the other GL calls, it needs the
        // filter's GL thread.
        GLES20.glDeleteTextures(1, new int[]{this.rippleTexture}, 0);
    }

    @Override
    protected String getFragmentShader() {
        // The ripple texture's red and green, minus 0.5, lie in -0.5..0.5, so × 0.02 moves the
        // lookup by at most 0.01, plus a sine wobble of 0.005. Half of a blue-green tinted copy is
        // then mixed in.
        return "precision highp float;\nuniform sampler2D u_Texture0;\nuniform sampler2D u_Texture1;\nvarying vec2 v_TexCoord;\nuniform float iGlobalTime;\nvoid main()\n{\n    vec2 uv = v_TexCoord;\n    vec2 ripple = texture2D(u_Texture1, fract(uv * 0.5 + vec2(iGlobalTime * 0.05, iGlobalTime * 0.03))).rg - 0.5;\n    uv += ripple * 0.02 + 0.005 * sin(uv.yx * 20.0 + iGlobalTime * 2.0);\n    vec3 color = texture2D(u_Texture0, uv).rgb;\n    gl_FragColor = vec4(mix(color, color * vec3(0.6, 0.9, 1.1), 0.5), 1.0);\n}\n";
    }
}
