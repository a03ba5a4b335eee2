/*
 * Plays a video, chosen by content Uri, into an OpenGL external texture that the image-processing
 * chain draws as its source. The constructor creates the MediaPlayer and picks an output size.
 * initWithGLContext then runs on the GL thread: it creates the texture, its SurfaceTexture and a
 * Surface, attaches them to the player, and starts playback if play() was called earlier. Each
 * decoded frame calls onFrameAvailable, which marks the source dirty and asks the view to render.
 * drawQuad then latches that frame, and passShaderValues binds the texture together with the
 * SurfaceTexture's transform matrix for the shaders.
 */
package app.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.view.Surface;

import java.nio.Buffer;

import project.android.imageprocessing.input.TextureSource;

@TargetApi(14)
public class VideoTexture extends TextureSource implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Refilled from the SurfaceTexture on every draw and passed to the shader as u_Matrix; sixteen
     * floats for a 4x4 matrix in GLES column order.
     */
    private float[] transformMatrix = new float[16];

    private SurfaceTexture surfaceTexture;
    private Surface surface;

    private MediaPlayer mediaPlayer;
    private GLSurfaceView surfaceView;
    private Context context;

    /**
     * playRequested remembers a play() issued before the surface exists, needsPrepare lets
     * onFrameAvailable re-prepare the player once, and prepared is true only between attaching the
     * surface and releasing the player.
     */
    private boolean playRequested;
    private boolean needsPrepare = true;
    private boolean prepared = false;

    String path = "";
    private Uri uri;

    /**
     * Looked up in initShaderHandles and written in every passShaderValues.
     */
    private int uniformMatrixLocation;
    /**
     * The render size chosen in the constructor from the video's aspect ratio and the "fullhd"
     * preference; both getVideo* methods return these rather than the source size.
     */
    private int outWidth;
    private int outHeight;

    public VideoTexture(GLSurfaceView view, Context context, Uri uri) {
        surfaceView = view;
        this.context = context;
        path = resolvePath(uri);
        this.uri = uri;
        // MediaPlayer.create returns an already prepared player, so the video size can be read
        // right away.
        mediaPlayer = MediaPlayer.create(context, uri);
        // null when the video can't be loaded; hasPlayer() tells the caller
        if (mediaPlayer == null)
            return;
        playRequested = false;
        prepared = false;
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        // Full HD sizes are used only when the shorter side exceeds 1000 and "fullhd" is set. For
        // a 1920x1080 video, minSide is 1080: with the preference on, the output is 1920x1080, and
        // otherwise chooseHdSize gives 1280x720.
        int minSide = Math.min(videoWidth, videoHeight);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        boolean override = preferences.getBoolean("fullhd", false);
        if ((minSide > 1000) && (override))
            chooseFullHdSize(videoWidth, videoHeight);
        else
            chooseHdSize(videoWidth, videoHeight);
        setRenderSize(outWidth, outHeight);
    }

    /**
     * Reads the "_data" column of the first row the content resolver returns for the Uri. When the
     * query yields no cursor, the result is the empty string. array.length - 1 is 0, so the single
     * requested column is read.
     */
    private String resolvePath(Uri contentUri)
    {
        String[] array = { "_data" };
        Cursor cursor = context.getContentResolver().query(contentUri, array, null, null, null);
        String filePath = "";
        if (cursor != null)
        {
            cursor.moveToFirst();
            int lastIndex = array.length - 1;
            int columnIndex = cursor.getColumnIndex(array[lastIndex]);
            filePath = cursor.getString(columnIndex);
            cursor.close();
        }
        return filePath;
    }

    /**
     * Unit 0 matches the glUniform1i(textureHandle, 0) call in passShaderValues, and the external
     * OES target is the one a SurfaceTexture fills.
     */
    private void bindVideoTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputTexture);
    }

    @Override
    public void destroy() {
        // The player is released before its surface and the texture. inputTexture is reset to 0 so a
        // second call skips glDeleteTextures.
        super.destroy();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.prepared = false;
        }
        // surface and surfaceTexture are created together in initWithGLContext, so a non-null
        // surfaceTexture means the surface exists too.
        if (surfaceTexture != null) {
            surface.release();
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (inputTexture != 0)
        {
            GLES20.glDeleteTextures(1, new int[] {inputTexture}, 0);
            inputTexture = 0;
        }
    }

    @Override
    protected void drawQuad() {
        // Latches the newest video frame into the texture before super.drawQuad() draws. It must
        // run on the GL thread.
        surfaceTexture.updateTexImage();
        super.drawQuad();
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // The vertex shader from getVertexShader() declares u_Matrix. The lookup follows
        // super.initShaderHandles() on programHandle.
        uniformMatrixLocation = GLES20.glGetUniformLocation(programHandle, "u_Matrix");
    }

    /**
     * Needs a current GL context and a non-null player, as hasPlayer() reports. External textures
     * allow only CLAMP_TO_EDGE wrapping, and linear filtering is used for scaling.
     */
    @Override
    protected void initWithGLContext() {
        super.initWithGLContext();
        int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        inputTexture = textureIds[0];
        surfaceTexture = new SurfaceTexture(inputTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        // From here on the player decodes into the texture instead of to a view.
        mediaPlayer.setSurface(surface);
        prepared = true;
        // A play() that arrived before this point is carried out now.
        if (playRequested)
            mediaPlayer.start();

    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTextureRef) {
        // Called when the player produces a frame; requestRender schedules a draw that consumes it
        // in drawQuad().
        markAsDirty();
        surfaceView.requestRender();
        // The player is reset and prepared again once, after the first frame
        if (needsPrepare) {
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.prepare();
            } catch (Exception e) {
                System.out.println();
            }
            // Cleared even when prepare threw, so the reset runs at most once.
            needsPrepare = false;
        }
    }

    /**
     * Each attribute buffer's position is reset to 0 because glVertexAttribPointer reads from the
     * buffer's current position. The stride of 8 bytes is two floats per vertex, and
     * texCoordBuffers[rotation] selects the texture coordinates for the current rotation.
     */
    @Override
    protected void passShaderValues() {
        ((Buffer)vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        ((Buffer)texCoordBuffers[rotation]).position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffers[rotation]);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        bindVideoTexture();
        GLES20.glUniform1i(textureHandle, 0);
        // Fetched on every draw because the transform can change with each frame latched by
        // updateTexImage.
        surfaceTexture.getTransformMatrix(transformMatrix);
        GLES20.glUniformMatrix4fv(uniformMatrixLocation, 1, false, transformMatrix, 0);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public boolean hasPlayer() {
        return mediaPlayer != null;
    }

    /**
     * Releases only the player, as destroy does; the texture, SurfaceTexture and Surface stay
     * alive.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    public void play() {
        // Before initWithGLContext() has attached the surface, starting is deferred by setting
        // playRequested.
        if (prepared)
            mediaPlayer.start();
        else
            playRequested = true;
    }

    /**
     * reset returns the player to its idle state so that setDataSource and prepare can run again
     * with the same Uri. Exceptions are printed and not rethrown.
     */
    public void prepareSource() {
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getVideoWidth() {
        return outWidth;
    }

    public int getVideoHeight() {
        return outHeight;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(listener);
    }

    /**
     * Snaps the ratio to a 1080-line size when it is within 0.1 of 4:3, 3:4, 16:9 or 9:16, checked
     * in that order; any other ratio keeps the source size. For example, 1440x1080 gives 1.333,
     * which matches 4:3 and becomes 1440x1080.
     */
    private void chooseFullHdSize(float width, float height)
    {
        float ratio = width / height;
        if (Math.abs(ratio - 4.0F / 3.0F) < 0.1F) {
            outWidth = 1440;
            outHeight = 1080;
        } else if (Math.abs(ratio - 3.0F / 4.0F) < 0.1F) {
            outWidth = 1080;
            outHeight = 1440;
        } else if (Math.abs(ratio - 16.0F / 9.0F) < 0.1F) {
            outWidth = 1920;
            outHeight = 1080;
        } else if (Math.abs(ratio - 9.0F / 16.0F) < 0.1F) {
            outWidth = 1080;
            outHeight = 1920;
        } else {
            outWidth = (int)width;
            outHeight = (int)height;
        }
    }

    /**
     * Same ratio checks with 720-line sizes. For 1920x1080 the ratio is 1.778: it is 0.444 away
     * from 4:3 and fails 3:4, then matches 16:9, giving 1280x720.
     */
    private void chooseHdSize(float width, float height)
    {
        float ratio = width / height;
        if (Math.abs(ratio - 4.0F / 3.0F) < 0.1F) {
            outWidth = 960;
            outHeight = 720;
        } else if (Math.abs(ratio - 3.0F / 4.0F) < 0.1F) {
            outWidth = 720;
            outHeight = 960;
        } else if (Math.abs(ratio - 16.0F / 9.0F) < 0.1F) {
            outWidth = 1280;
            outHeight = 720;
        } else if (Math.abs(ratio - 9.0F / 16.0F) < 0.1F) {
            outWidth = 720;
            outHeight = 1280;
        } else {
            outWidth = (int)width;
            outHeight = (int)height;
        }
    }

    /**
     * Sampling a samplerExternalOES requires the GL_OES_EGL_image_external directive on the first
     * line.
     */
    @Override
    protected String getFragmentShader() {
        return "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES u_Texture0;\nvarying vec2 v_TexCoord;\nvoid main() {\n   gl_FragColor = texture2D(u_Texture0, v_TexCoord);\n}\n";
    }

    /**
     * Positions pass through unchanged; texture coordinates are multiplied by u_Matrix, so the
     * SurfaceTexture's transform is applied per vertex.
     */
    @Override
    protected String getVertexShader() {
        return "uniform mat4 u_Matrix;\nattribute vec4 a_Position;\nattribute vec2 a_TexCoord;\nvarying vec2 v_TexCoord;\nvoid main() {\n   vec4 texPos = u_Matrix * vec4(a_TexCoord, 1, 1);\n   v_TexCoord = texPos.xy;\n   gl_Position = a_Position;\n}\n";
    }
}
