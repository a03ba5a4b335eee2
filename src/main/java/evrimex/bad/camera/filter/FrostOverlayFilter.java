/*
 * Gives each frame a frosted-glass look. A bitmap from a resource is uploaded once as a second
 * texture, and the shader uses its channels to seed per-pixel random offsets. It shifts the source
 * sample by those offsets and tints toward pale cyan in proportion. newTextureReady binds the
 * source to slot 0 and this filter to slot 1, then hands both textures to MultiInputFilter, and
 * destroy frees the uploaded texture.
 */
package evrimex.bad.camera.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import evrimex.bad.camera.media.BitmapCache;
import project.android.imageprocessing.filter.MultiInputFilter;
import project.android.imageprocessing.helper.TextureHelper;
import project.android.imageprocessing.input.TextureSource;

public class FrostOverlayFilter extends MultiInputFilter {
    private Bitmap overlayBitmap;
    private int textureId;

    /**
     * Only the bitmap is loaded here; the GL texture is created later, on the first
     * newTextureReady.
     */
    public FrostOverlayFilter(Context context, int resId) {
        super(2);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        this.overlayBitmap = BitmapCache.getInstance().loadBitmap(context, resId, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void newTextureReady(int textureId, TextureSource filter, boolean lastInPipeline) {
        // Input 0 is the incoming source, input 1 is this filter's own overlay texture
        if (this.registeredSources.size() < 2 || !filter.equals(this.registeredSources.get(0))) {
            // Runs on the first frame and whenever a different source sends, so slot 0 follows the
            // current sender; clearing first drops a stale registration.
            clearRegisteredSources();
            registerSource(filter, 0);
            registerSource(this, 1);
        }
        if (this.textureId == 0) {
            this.textureId = TextureHelper.loadTexture(this.overlayBitmap);
        }
        super.newTextureReady(this.textureId, this, lastInPipeline);
        // Here textureId is the parameter holding the source frame, which shadows the field
        // holding the overlay.
        super.newTextureReady(textureId, filter, lastInPipeline);
    }

    @Override
    public void destroy() {
        super.destroy();
        int i = this.textureId;
        if (i != 0) {
            GLES20.glDeleteTextures(1, new int[]{i}, 0);
            this.textureId = 0;
        }
    }

    @Override
    protected String getFragmentShader() {
        // Worked case: with the overlay's red and green at 0.1 and vigfin 1, rnd is scaled by .025
        // + 0.1*2.0 = 0.225. A raw rnd.r of 0.5 then shifts the sample by about 0.11 in x and
        // mixes 0.11 of (0.7, 1, 1) into the color.
        return "precision mediump float;\nuniform sampler2D u_Texture0;\nuniform sampler2D u_Texture1;\nvarying vec2 v_TexCoord;\n#define FROSTYNESS 2.0\n#define COLORIZE   1.0\n#define COLOR_RGB  0.7,1.0,1.0\nfloat rand(vec2 uv) {\n    float a = dot(uv, vec2(92., 80.));\n    float b = dot(uv, vec2(41., 62.));\n    float x = sin(a) + cos(b) * 51.;\n    return fract(x);\n}\nvoid main()\n{\n\tvec2 uv = v_TexCoord;\n    vec4 d = texture2D(u_Texture1, uv);\n\tvec2 rnd = vec2(rand(uv+d.r*.05), rand(uv+d.b*.05));\n    //vignette\n    const vec2 lensRadius \t= vec2(0.65*1.5, 0.05);\n    float dist = distance(uv.xy, vec2(0.5,0.5));\n    float vigfin = pow(1.-smoothstep(lensRadius.x, lensRadius.y, dist),2.);\n    rnd *= .025*vigfin+d.rg*FROSTYNESS*vigfin;\n    uv += rnd;\n    gl_FragColor = mix(texture2D(u_Texture0, uv),vec4(COLOR_RGB,1.0),COLORIZE*vec4(rnd.r));\n}\n";
    }
}
