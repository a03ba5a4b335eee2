// Stand-in for the GL image pipeline library: the base renderer, one GLES20 program drawing texture k on a quad.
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

    /** Rotation index into c, in quarter turns. */
    public int a;
    protected FloatBuffer b;
    protected FloatBuffer[] c;
    protected int e;
    protected int h;
    protected int i;
    protected int j;
    /** The input texture. */
    public int k;
    /** The GL target texture k is bound to. */
    protected int textureTarget = GLES20.GL_TEXTURE_2D;
    private int width;
    private int height;
    private boolean built;
    protected boolean dirty = true;

    public ImageFilter() {
        b = floatBuffer(VERTICES);
        c = new FloatBuffer[TEXCOORDS.length];
        for (int n = 0; n < TEXCOORDS.length; n++) {
            c[n] = floatBuffer(TEXCOORDS[n]);
        }
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** Sets the size this renderer draws at. */
    public void a(int width, int height) {
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            r();
        }
    }

    public int k() {
        return width;
    }

    public int i() {
        return height;
    }

    /** Builds the program on first use, then draws into the bound framebuffer. Runs on a GL thread. */
    public void draw() {
        if (!built) {
            n();
        }
        c();
    }

    protected String j() {
        return "attribute vec4 a_Position;\nattribute vec2 a_TexCoord;\nvarying vec2 v_TexCoord;\nvoid main() {\n   v_TexCoord = a_TexCoord;\n   gl_Position = a_Position;\n}\n";
    }

    protected String h() {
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

    /** GL set-up: compiles and links the program from j() and h(), then m(). */
    protected void n() {
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, j());
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, h());
        e = GLES20.glCreateProgram();
        GLES20.glAttachShader(e, vertexShader);
        GLES20.glAttachShader(e, fragmentShader);
        GLES20.glLinkProgram(e);
        int[] status = new int[1];
        GLES20.glGetProgramiv(e, GLES20.GL_LINK_STATUS, status, 0);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (status[0] == 0) {
            Log.e("ImageFilter", GLES20.glGetProgramInfoLog(e));
            throw new RuntimeException("program link failed");
        }
        m();
        built = true;
    }

    /** After linking: looks up the texture uniform and the two attributes. */
    protected void m() {
        h = GLES20.glGetUniformLocation(e, "u_Texture0");
        i = GLES20.glGetAttribLocation(e, "a_Position");
        j = GLES20.glGetAttribLocation(e, "a_TexCoord");
    }

    /** Before each draw: attributes, and texture k on unit 0. */
    protected void p() {
        ((Buffer) b).position(0);
        GLES20.glVertexAttribPointer(i, 2, GLES20.GL_FLOAT, false, 8, b);
        GLES20.glEnableVertexAttribArray(i);
        ((Buffer) c[a]).position(0);
        GLES20.glVertexAttribPointer(j, 2, GLES20.GL_FLOAT, false, 8, c[a]);
        GLES20.glEnableVertexAttribArray(j);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, k);
        GLES20.glUniform1i(h, 0);
    }

    protected void c() {
        GLES20.glUseProgram(e);
        p();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(i);
        GLES20.glDisableVertexAttribArray(j);
    }

    /** Frees the program; the next draw builds it again. */
    public void b() {
        if (built) {
            GLES20.glDeleteProgram(e);
            built = false;
        }
    }

    /** Marks the output as needing a new frame. */
    protected void r() {
        dirty = true;
    }
}
