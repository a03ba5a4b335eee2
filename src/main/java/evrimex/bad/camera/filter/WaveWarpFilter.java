/*
 * Shifts each frame vertically by a wave whose phase comes from a noise bitmap. The bitmap is
 * uploaded once as input 1; the shader takes its luma, adds iGlobalTime × 0.1, wraps the sum to
 * [0, 1) and turns it into a sine offset of at most 0.08 in y. newTextureReady routes the source
 * into slot 0 and this filter into slot 1. The iOrientation location is looked up once the program
 * exists and set from the orientation field on each draw.
 */
package evrimex.bad.camera.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import evrimex.bad.camera.R;
import evrimex.bad.camera.media.BitmapCache;
import project.android.imageprocessing.filter.TimedMultiInputFilter;
import project.android.imageprocessing.helper.TextureHelper;
import project.android.imageprocessing.input.TextureSource;

public class WaveWarpFilter extends TimedMultiInputFilter {
    private int orientationLocation;
    private Bitmap overlayBitmap;
    private int overlayTexture;
    /**
     * Package-visible, so classes in this package can set it; passShaderValues pushes its current
     * value on each draw.
     */
    float orientation = 0.0f;

    public WaveWarpFilter(Context context) {
        super(2);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        // RGB_565 is enough because the shader reads only the rgb of this texture.
        this.overlayBitmap = BitmapCache.getInstance().loadBitmap(context, R.drawable.noise7, Bitmap.Config.RGB_565);
    }

    @Override
    public void newTextureReady(int textureId, TextureSource filter, boolean lastInPipeline) {
        // Input 0 is the incoming source, input 1 is this filter's own noise texture
        if (this.registeredSources.size() < 2 || !filter.equals(this.registeredSources.get(0))) {
            clearRegisteredSources();
            registerSource(filter, 0);
            registerSource(this, 1);
        }
        // A value of 0 means not yet uploaded; destroy resets it to 0, so a later frame re-uploads
        // from the retained bitmap.
        if (this.overlayTexture == 0) {
            this.overlayTexture = TextureHelper.loadTexture(this.overlayBitmap);
        }
        // The source texture is passed under its sender, registered as slot 0, and the noise
        // texture under this filter, registered as slot 1.
        super.newTextureReady(textureId, filter, lastInPipeline);
        super.newTextureReady(this.overlayTexture, this, lastInPipeline);
    }

    @Override
    public void destroy() {
        super.destroy();
        int i = this.overlayTexture;
        if (i != 0) {
            // glDeleteTextures takes an array, so the single name is wrapped in a one-element
            // array.
            GLES20.glDeleteTextures(1, new int[]{i}, 0);
            this.overlayTexture = 0;
        }
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // This runs after super.initShaderHandles() so programHandle is valid.
        this.orientationLocation = GLES20.glGetUniformLocation(this.programHandle, "iOrientation");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // If the compiled shader has no active iOrientation, the location is -1 and GL ignores
        // this call.
        GLES20.glUniform1f(this.orientationLocation, this.orientation);
    }

    @Override
    protected String getFragmentShader() {
        // Worked case: with a noise luma of 0.3 and iGlobalTime 4, mod(0.3 + 0.4, 1) = 0.7 and
        // sin(2π × 0.7) ≈ -0.95, so the sample is shifted by -0.076 in y. The phase repeats every
        // 10 time units.
        return "precision highp float;\nuniform sampler2D u_Texture0;\nuniform sampler2D u_Texture1;\nvarying vec2 v_TexCoord;\nuniform float iGlobalTime;\nuniform float iOrientation;\nfloat iTime;\nvoid main()\n{\n    float warpSpeed = 0.1;\n    float warpDistance = 0.08;\n\tvec2 uv = v_TexCoord;\niTime = iGlobalTime;\n    vec3 offTexX = texture2D(u_Texture1, uv).rgb;\n    vec3 luma = vec3(0.299, 0.587, 0.114);\n    float power = dot(offTexX, luma);\n    power = sin(3.1415927*2.0 * mod(power + iTime * warpSpeed, 1.0));\n    gl_FragColor = texture2D(u_Texture0, uv+vec2(0, power)*warpDistance);\n}\n";
    }
}
