// Stand-in for the GL image pipeline library: the base renderer, one GLES20 program drawing inputTexture on a quad.
package project.android.imageprocessing;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ImageFilter {
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    // texture coordinates of the quad's corners for each quarter turn
    private static final float[][] TEXCOORDS = {
            {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f},
            {0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f},
            {1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f},
            {1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f}};

    /** Rotation index into texCoordBuffers, in quarter turns. */
    public int rotation;
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer[] texCoordBuffers;
    protected int programHandle;
    protected int textureHandle;
    protected int positionHandle;
    protected int texCoordHandle;
    /** The input texture. */
    public int inputTexture;
    /** The GL target inputTexture is bound to. */
    protected int textureTarget = GLES20.GL_TEXTURE_2D;
    private int width;
    private int height;
    private boolean built;
    protected boolean dirty = true;

    public ImageFilter() {
        vertexBuffer = floatBuffer(VERTICES);
        texCoordBuffers = new FloatBuffer[TEXCOORDS.length];
        for (int n = 0; n < TEXCOORDS.length; n++) {
            texCoordBuffers[n] = floatBuffer(TEXCOORDS[n]);
        }
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** Sets the size this renderer draws at. */
    public void setRenderSize(int width, int height) {
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            markAsDirty();
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Builds the program on first use, then draws into the bound framebuffer. Runs on a GL thread. */
    public void draw() {
        if (!built) {
            initWithGLContext();
        }
        drawQuad();
    }

    protected String getVertexShader() {
        return "attribute vec4 a_Position;\nattribute vec2 a_TexCoord;\nvarying vec2 v_TexCoord;\nvoid main() {\n   v_TexCoord = a_TexCoord;\n   gl_Position = a_Position;\n}\n";
    }

    protected String getFragmentShader() {
        return "precision mediump float;\nuniform sampler2D u_Texture0;\nvarying vec2 v_TexCoord;\nvoid main() {\n   gl_FragColor = texture2D(u_Texture0, v_TexCoord);\n}\n";
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("shader: " + log);
        }
        return shader;
    }

    /** GL set-up: compiles and links the program from getVertexShader() and getFragmentShader(), then initShaderHandles(). */
    protected void initWithGLContext() {
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, getVertexShader());
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, getFragmentShader());
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, vertexShader);
        GLES20.glAttachShader(programHandle, fragmentShader);
        GLES20.glLinkProgram(programHandle);
        int[] status = new int[1];
        GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, status, 0);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (status[0] == 0) {
            Log.e("ImageFilter", GLES20.glGetProgramInfoLog(programHandle));
            throw new RuntimeException("program link failed");
        }
        initShaderHandles();
        built = true;
    }

    /** After linking: looks up the texture uniform and the two attributes. */
    protected void initShaderHandles() {
        textureHandle = GLES20.glGetUniformLocation(programHandle, "u_Texture0");
        positionHandle = GLES20.glGetAttribLocation(programHandle, "a_Position");
        texCoordHandle = GLES20.glGetAttribLocation(programHandle, "a_TexCoord");
    }

    /** Before each draw: attributes, and inputTexture on unit 0. */
    protected void passShaderValues() {
        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        ((Buffer) texCoordBuffers[rotation]).position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffers[rotation]);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, inputTexture);
        GLES20.glUniform1i(textureHandle, 0);
    }

    protected void drawQuad() {
        GLES20.glUseProgram(programHandle);
        passShaderValues();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    /** Frees the program; the next draw builds it again. */
    public void destroy() {
        if (built) {
            GLES20.glDeleteProgram(programHandle);
            built = false;
        }
    }

    /** Marks the output as needing a new frame. */
    protected void markAsDirty() {
        dirty = true;
    }
}
