/*
 * Encodes OpenGL-rendered frames to H.264 through a MediaCodec input surface. The constructor
 * snaps the requested size to a fixed encoder resolution and creates a GlRenderer. prepare picks
 * an AVC encoder that offers the surface color format, configures it with a bitrate derived from
 * that size, and creates the input surface. setupEglContext gives the renderer the shared EGL
 * context, the texture and that surface, and prepareInput attaches the image filter and starts the
 * renderer when recording starts. stopInput signals end of stream, and releaseEncoder frees the
 * surface and renderer before the base encoder.
 */
package app.media.encoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

import app.media.gl.GlRenderer;
import project.android.imageprocessing.ImageFilter;

public class VideoEncoder extends Recorder {

    private GlRenderer renderer;

    private Surface inputSurface;

    private int width;

    private int height;

    /**
     * Quarter turns the frames are drawn with.
     */
    private int orientation;

    /**
     * Static, so every instance shares it; each constructor resets it to 0.16.
     */
    private static float bitrateFactor = 0.16f;

    /**
     * Color formats an encoder must offer to be chosen; by default this is only the surface
     * format.
     */
    protected static int[] colorFormats = {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface};

    private static final boolean isColorFormatSupported(int colorFormat) {
        int[] formats = colorFormats;
        // A null list counts as empty, so no format matches.
        int len = formats != null?formats.length:0;

        for(int i = 0; i < len; ++i) {
            if(colorFormats[i] == colorFormat) {
                return true;
            }
        }

        return false;
    }
    private int calcBitrate() {
        // Bits per second = factor × 30 frames × pixels. For 1280×720 that is 0.16 × 30 × 921600 =
        // 4423680, logged as 4.22 Mbps.
        int bitrate = (int)(bitrateFactor * 30f * (float)this.width * (float)this.height);
        Log.i("MediaVideoEncoder", String.format("bitrate=%5.2f[Mbps]", (float)bitrate / 1024.0F / 1024.0F));
        return bitrate;
    }

    public boolean prepareInput(ImageFilter filter) {
        renderer.input = filter;
        // Rotation in quarter turns, as stored by setOrientation.
        filter.rotation = orientation;
        // The renderer is started only when startRecording returns true, and that same result is
        // returned to the caller.
        boolean error = super.startRecording();
        if (error) {
            renderer.start();
        }
        return error;
    }

    @Override
    protected void prepare() throws IOException {

        trackIndex = -1;
        isEos = false;
        trackAdded = false;


        // With no suitable AVC encoder, prepare returns before the codec, the input surface or
        // encodedOutput are created.
        final MediaCodecInfo codecInfo = selectCodec("video/avc");
        if (codecInfo == null) {
            Log.e("MediaVideoEncoder", "Unable to find an appropriate codec for video/avc");
            return;
        }

        Log.e("MediaVideoEncoder", "selected codec: " + codecInfo.getName());

        final MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, this.calcBitrate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // MediaFormat takes the key frame interval in seconds: one key frame every 5 s, which is
        // 150 frames at 30 fps.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
        format.setInteger("max-input-size", 0);


        Log.e("MediaVideoEncoder", "format: " + format);

        encoder = MediaCodec.createByCodecName(codecInfo.getName());
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be created after configure and before start. Frames the
        // renderer draws onto it become the encoder's input.
        inputSurface = encoder.createInputSurface();
        encoder.start();


        if (listener != null) {
            try {
                listener.onEncoderAttached(this);
            } catch (Exception e) {
                Log.e("MediaVideoEncoder", "prepare:", e);
            }
        }
        // Built from the configured format and the shared output configuration, after the listener
        // has been notified.
        encodedOutput = new EncodedOutput(format, Recorder.outputConfig);
    }

    @Override
    protected void releaseEncoder() {

        // The surface and renderer are freed before the base class releases the codec.
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }

        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        super.releaseEncoder();
    }

    @Override
    protected void stopInput() {
        // With surface input there are no input buffers to queue, so end of stream is signalled on
        // the codec itself.
        encoder.signalEndOfInputStream();
        isEos = true;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Takes 0, 90, 180 or 270 degrees; -1 (no reading yet) gives 0, upright.
     */
    public void setOrientation(int degrees) {
        // Integer division: 90 gives 1 and 270 gives 3; other values are truncated, so 45 gives 0.
        orientation = degrees / 90;
    }

    public void setupEglContext(EGLContext mEglContext, int textureId) {
        renderer.setEglContext(mEglContext, textureId, inputSurface, true);
    }

    public VideoEncoder(RecordingSession muxer, Recorder.RecorderListener listener, int width, int height, Context context) {
        super(muxer, listener);
        bitrateFactor = 0.16f;
        setResolution(width, height);
        renderer = GlRenderer.create("MediaVideoEncoder");
    }


    protected static final MediaCodecInfo selectCodec(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();

        for (int i = 0; i < numCodecs; i++) {

            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            // Only encoders are considered, and those whose name contains the fixed substring are
            // skipped.
            if (codecInfo.isEncoder() && !codecInfo.getName().contains("Exynos")) {
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(mimeType)) {
                        Log.e("MediaVideoEncoder", "codec:" + codecInfo.getName() + ",MIME=" + types[j]);
                        // The first encoder listing this MIME type that also offers an accepted
                        // color format is returned; 0 means no such format.
                        int format = selectColorFormat(codecInfo, mimeType);
                        if (format != 0) {
                            return codecInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    protected static final int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) {
        int result = 0;
        MediaCodecInfo.CodecCapabilities caps;
        try {
            // Priority is raised for the capability query, then set to normal rather than to its
            // previous value, even if the query throws.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            caps = codecInfo.getCapabilitiesForType(mimeType);
        } finally {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }
        int colorFormat;
        // Picks the first format, in the codec's own order, that appears in colorFormats.
        for (int i = 0; i < caps.colorFormats.length; i++) {
            colorFormat = caps.colorFormats[i];
            if (isColorFormatSupported(colorFormat)) {
                result = colorFormat;
                break;
            }
        }
        if (result == 0)
            Log.e("MediaVideoEncoder", "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
        return result;
    }

    public void setTextureId(int id) {
        renderer.textureId = id;
    }

    // snaps common aspect ratios to fixed encoder sizes
    private void setResolution(float width, float height) {

        // Each ratio within 0.1 of a target picks that size. For example, 1920×1080 gives 1.78,
        // near 16/9, so it becomes 1280×720. A 1000×1000 input gives 1.0, matches none, and is
        // kept as is.
        float ratio = width / height;
        if (Math.abs(ratio - 4f / 3f) < 0.1f) {
            this.width = 960;
            this.height = 720;
        } else if (Math.abs(ratio - 3f / 4f) < 0.1f) {
            this.width = 720;
            this.height = 960;
        } else if (Math.abs(ratio - 16f / 9f) < 0.1f){
            this.width = 1280;
            this.height = 720;
        } else if (Math.abs(ratio - 9f / 16f) < 0.1f){
            this.width = 720;
            this.height = 1280;
        } else {
            this.width = (int)width;
            this.height = (int)height;
        }

    }
}
