package evrimex.bad.output;

import android.content.Context;
import android.opengl.EGL14;
import android.util.AttributeSet;

import app.media.encoder.VideoEncoder;
import project.android.imageprocessing.FastImageProcessingView;

/**
 * The preview view; it also lends its EGL context to the video encoder, whose renderer shares it.
 */
public class ImageProcessingView extends FastImageProcessingView {

    public ImageProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context is only current on the GL thread, so it is read there. A textureId of -1 means
     * the texture comes with each frame.
     */
    public void setVideoEncoder(final VideoEncoder encoder, final int textureId) {
        // The encoder is set up later on the GL thread. This method returns before the encoder has
        // its context.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                encoder.setupEglContext(EGL14.eglGetCurrentContext(), textureId);
            }
        });
    }
}
