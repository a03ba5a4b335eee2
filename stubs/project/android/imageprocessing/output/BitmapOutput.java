// Stand-in for the GL image pipeline library: an output that reads each frame back into a Bitmap for a callback.
package project.android.imageprocessing.output;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import project.android.imageprocessing.TextureTarget;
import project.android.imageprocessing.input.TextureSource;

public class BitmapOutput implements TextureTarget {
    private final Callback callback;

    public BitmapOutput(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void newTextureReady(int texture, TextureSource source, boolean last) {
        callback.bitmapCreated(readTexture(texture, source.getWidth(), source.getHeight()));
    }

    /** Reads the pixels of texture through a framebuffer. Runs on the GL thread. */
    static Bitmap readTexture(int texture, int width, int height) {
        int[] frameBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.position(0);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    public interface Callback {
        void bitmapCreated(Bitmap bitmap);
    }
}
