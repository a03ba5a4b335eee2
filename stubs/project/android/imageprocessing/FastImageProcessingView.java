// Stand-in for the GL image pipeline library: the GLSurfaceView that runs a pipeline.
package project.android.imageprocessing;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class FastImageProcessingView extends GLSurfaceView {

    public FastImageProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPipeline(FastImageProcessingPipeline pipeline) {
        // the blur filter draws into half-float textures, which need OpenGL ES 3
        setEGLContextClientVersion(3);
        setRenderer(pipeline);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
