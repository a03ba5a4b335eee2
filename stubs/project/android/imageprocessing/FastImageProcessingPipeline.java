// Stand-in for the GL image pipeline library: the GLSurfaceView renderer that draws the root inputs and everything behind them.
package project.android.imageprocessing;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import project.android.imageprocessing.input.TextureSource;

public class FastImageProcessingPipeline implements GLSurfaceView.Renderer {
    private final List<TextureSource> roots = new ArrayList<TextureSource>();
    private final List<ImageFilter> toDestroy = new ArrayList<ImageFilter>();
    private boolean running;
    /** The surface size, for renderers that draw on the screen. */
    public int width;
    public int height;

    /** Adds a root input. */
    public synchronized void addRootRenderer(TextureSource root) {
        roots.add(root);
    }

    /** Pauses drawing. */
    public synchronized void pauseRendering() {
        running = false;
    }

    /** Starts drawing. */
    public synchronized void startRendering() {
        running = true;
    }

    /** Frees filter's GL objects on the GL thread, before the next frame. */
    public synchronized void addFilterToDestroy(ImageFilter filter) {
        toDestroy.add(filter);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        List<TextureSource> drawn;
        synchronized (this) {
            for (ImageFilter filter : toDestroy) {
                filter.destroy();
            }
            toDestroy.clear();
            if (!running) {
                return;
            }
            drawn = new ArrayList<TextureSource>(roots);
        }
        for (TextureSource root : drawn) {
            root.drawIfDirty();
        }
    }
}
