// Stand-in for the GL image pipeline library: a filter with several inputs, drawn once every registered source has sent a texture.
package project.android.imageprocessing.filter;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import project.android.imageprocessing.input.TextureSource;

public class MultiInputFilter extends BasicFilter {
    /** The registered sources, by slot; slot 0 is drawn as u_Texture0 and sets the size. */
    protected List<TextureSource> registeredSources = new ArrayList<TextureSource>();
    private final int[] textures;
    private final boolean[] received;
    private final int[] textureLocations;

    public MultiInputFilter(int count) {
        textures = new int[count];
        received = new boolean[count];
        textureLocations = new int[count];
    }

    /** Forgets the registered sources. */
    protected void clearRegisteredSources() {
        registeredSources.clear();
        Arrays.fill(received, false);
    }

    /** Registers source for the given slot. */
    public void registerSource(TextureSource source, int slot) {
        while (registeredSources.size() <= slot) {
            registeredSources.add(null);
        }
        registeredSources.set(slot, source);
    }

    @Override
    public void newTextureReady(int texture, TextureSource source, boolean last) {
        int slot = registeredSources.indexOf(source);
        if (slot < 0) {
            return;
        }
        textures[slot] = texture;
        received[slot] = true;
        if (slot == 0) {
            setRenderSize(source.getWidth(), source.getHeight());
        }
        for (int n = 0; n < registeredSources.size(); n++) {
            if (!received[n]) {
                return;
            }
        }
        Arrays.fill(received, false);
        inputTexture = textures[0];
        drawFrame();
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        for (int n = 1; n < textures.length; n++) {
            textureLocations[n] = GLES20.glGetUniformLocation(programHandle, "u_Texture" + n);
        }
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        for (int n = 1; n < textures.length; n++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + n);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[n]);
            GLES20.glUniform1i(textureLocations[n], n);
        }
    }
}
