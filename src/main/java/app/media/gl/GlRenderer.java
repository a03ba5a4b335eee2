/*
 * Runs a loop on its own thread that draws an ImageFilter into a Surface about every 33 ms. create
 * and start launch the thread, which blocks until setEglContext supplies the shared context,
 * texture id and surface; release ends the loop and joins the thread. The thread builds an EGL
 * context that shares objects with sharedContext, so textureId is valid in it, and puts a window
 * surface on the Surface. Each pass hands the texture to input, draws, stamps a presentation time
 * and swaps. The fields that setEglContext writes are read under the same monitor after the wait.
 */
package app.media.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import project.android.imageprocessing.ImageFilter;

/**
 * Draws input into a surface on its own thread, about 30 times a second, with an EGL context
 * shared with the one that owns the input texture.
 */
public class GlRenderer implements Runnable {

    /**
     * Drawn on every pass and read without a null check, so it must be set before the thread gets
     * past the wait.
     */
    public ImageFilter input;

    /**
     * Belongs to the shared context and is copied into input.inputTexture before each draw.
     */
    public int textureId;

    private final String name;

    private EGLContext sharedContext;

    private Surface surface;

    /**
     * When true, the EGL config is asked to be recordable, as an encoder input surface needs.
     */
    private boolean recordable;

    /**
     * Volatile because the render loop reads it without the lock.
     */
    private volatile boolean running;

    private Thread thread;

    private GlRenderer(String name) {
        this.name = name;
    }

    public static GlRenderer create(String name) {
        return new GlRenderer(name);
    }

    /**
     * May come before or after start; notifyAll wakes a thread already waiting in run.
     */
    public synchronized void setEglContext(EGLContext shared, int textureId, Surface surface, boolean recordable) {
        sharedContext = shared;
        this.textureId = textureId;
        this.surface = surface;
        this.recordable = recordable;
        notifyAll();
    }

    /**
     * Only the first call starts a thread; thread is never cleared, so an instance cannot be
     * restarted after release.
     */
    public synchronized void start() {
        if (thread == null) {
            running = true;
            thread = new Thread(this, name);
            thread.start();
        }
    }

    /**
     * running is cleared under the lock so a thread in wait sees it on waking. The join happens
     * outside the lock, because run needs the monitor to leave its wait and the thread must finish
     * its EGL teardown first.
     */
    public void release() {
        synchronized (this) {
            running = false;
            notifyAll();
        }
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            // Waiting in a loop covers spurious wakeups; it ends on release or once a context
            // arrives.
            while (running && sharedContext == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
        // no encoder input surface: nothing to draw on
        if (!running || surface == null) {
            return;
        }

        final EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // Reused three times: EGL version, then the number of matching configs, then surface width
        // and height.
        final int[] values = new int[2];
        EGL14.eglInitialize(display, values, 0, values, 1);
        final int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                // EGL_NONE ends the list here when the surface is not for a codec
                recordable ? EGLExt.EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE};
        final EGLConfig[] configs = new EGLConfig[1];
        // Only the first matching config is taken.
        EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, values, 0);
        // Passing sharedContext is what lets this thread sample textureId.
        final EGLContext context = EGL14.eglCreateContext(display, configs[0], sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        final EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
        // Size is read once, and the viewport below uses it on every frame.
        EGL14.eglQuerySurface(display, eglSurface, EGL14.EGL_WIDTH, values, 0);
        EGL14.eglQuerySurface(display, eglSurface, EGL14.EGL_HEIGHT, values, 1);

        while (running) {
            input.inputTexture = textureId;
            GLES20.glViewport(0, 0, values[0], values[1]);
            input.draw();
            // Frames are stamped in nanoseconds from System.nanoTime, the clock the audio stamps
            // also come from.
            EGLExt.eglPresentationTimeANDROID(display, eglSurface, System.nanoTime());
            EGL14.eglSwapBuffers(display, eglSurface);
            try {
                // The sleep caps the rate near 30 frames a second; the draw time makes the real
                // rate somewhat lower.
                Thread.sleep(33);
            } catch (InterruptedException e) {
            }
        }

        // the display stays initialized: the preview shares it
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        // The surface and context are destroyed only after they are unbound, and eglReleaseThread
        // frees this thread's EGL state.
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
    }
}
