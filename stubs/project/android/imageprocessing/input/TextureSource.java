// Stand-in for the GL image pipeline library: a renderer that draws into its own framebuffer texture and hands it on.
package project.android.imageprocessing.input;

import android.opengl.GLES20;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.ImageFilter;
import project.android.imageprocessing.TextureTarget;

public class TextureSource extends ImageFilter {
    /** The framebuffer's texture. */
    protected int[] outputTexture;
    private int[] frameBuffer;
    private int bufferWidth;
    private int bufferHeight;
    private final List<TextureTarget> targets = new ArrayList<TextureTarget>();

    public void addTarget(TextureTarget target) {
        synchronized (targets) {
            if (!targets.contains(target)) {
                targets.add(target);
            }
        }
        markAsDirty();
    }

    public void removeTarget(TextureTarget target) {
        synchronized (targets) {
            targets.remove(target);
        }
    }

    /** Allocates the storage of the bound texture outputTexture[0]. */
    protected void allocateOutputTexture() {
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, getWidth(), getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    }

    private void makeFrameBuffer() {
        deleteFrameBuffer();
        frameBuffer = new int[1];
        outputTexture = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenTextures(1, outputTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputTexture[0]);
        allocateOutputTexture();
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, outputTexture[0], 0);
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e("FrameBuffer", "incomplete " + getWidth() + "x" + getHeight());
        }
        bufferWidth = getWidth();
        bufferHeight = getHeight();
    }

    private void deleteFrameBuffer() {
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, outputTexture, 0);
            frameBuffer = null;
        }
    }

    /** Renders a frame into the framebuffer and hands its texture to every target. Runs on the GL thread. */
    public void drawFrame() {
        dirty = false;
        if (frameBuffer == null || bufferWidth != getWidth() || bufferHeight != getHeight()) {
            makeFrameBuffer();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, getWidth(), getHeight());
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        draw();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        List<TextureTarget> copy;
        synchronized (targets) {
            copy = new ArrayList<TextureTarget>(targets);
        }
        for (int n = 0; n < copy.size(); n++) {
            copy.get(n).newTextureReady(outputTexture[0], this, n == copy.size() - 1);
        }
    }

    /** Draws when a new frame is due; the pipeline calls this on its roots each frame. */
    public void drawIfDirty() {
        if (dirty) {
            drawFrame();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        deleteFrameBuffer();
    }
}
