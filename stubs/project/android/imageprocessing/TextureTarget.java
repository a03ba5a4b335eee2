// Stand-in for the GL image pipeline library: what receives a source's rendered texture.
package project.android.imageprocessing;

public interface TextureTarget {
    void a(int texture, project.android.imageprocessing.e.b_2 source, boolean last);
}
