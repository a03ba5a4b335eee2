// Stand-in for the GL image pipeline library: what receives a source's rendered texture.
package project.android.imageprocessing;

import project.android.imageprocessing.input.TextureSource;

public interface TextureTarget {
    void newTextureReady(int texture, TextureSource source, boolean last);
}
