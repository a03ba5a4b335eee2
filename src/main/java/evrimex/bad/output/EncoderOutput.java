package evrimex.bad.output;

import android.opengl.GLES20;

import app.media.encoder.VideoEncoder;
import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.ImageFilter;
import project.android.imageprocessing.TextureTarget;
import project.android.imageprocessing.input.TextureSource;

/**
 * The filter's last target: draws each filtered frame on the screen and, while an encoder is set,
 * hands the frame's texture to the video encoder.
 */
public class EncoderOutput extends ImageFilter implements TextureTarget {
    private final FastImageProcessingPipeline pipeline;
    private VideoEncoder encoder;

    public EncoderOutput(FastImageProcessingPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public synchronized void setEncoder(VideoEncoder encoder) {
        // The encoder's renderer draws with a filter of its own, on its own thread and context.
        encoder.prepareInput(new ImageFilter());
        this.encoder = encoder;
    }

    /** Detaches the encoder; later frames only reach the screen. */
    public synchronized void reset() {
        encoder = null;
    }

    @Override
    public void newTextureReady(int texture, TextureSource source, boolean last) {
        inputTexture = texture;
        // Framebuffer 0 is the screen. Without this, draw would go into whatever framebuffer the
        // previous filter left bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, pipeline.width, pipeline.height);
        draw();
        // The lock covers only the encoder check, so setEncoder or reset on another thread cannot
        // clear it between the test and the call. Drawing stays outside the lock.
        synchronized (this) {
            if (encoder != null) {
                // Only the texture id is handed over. The encoder's renderer reads the same
                // texture through the shared EGL context.
                encoder.setTextureId(texture);
            }
        }
    }
}
