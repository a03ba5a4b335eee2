// Stand-in for the GL image pipeline library: the pass-through filter.
package project.android.imageprocessing.c.e;

public class a_2 extends project.android.imageprocessing.c.a_2 {
}
