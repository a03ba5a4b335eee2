// Stand-in for the GL image pipeline library: the pass-through filter.
package project.android.imageprocessing.filter;

public class PassThroughFilter extends BasicFilter {
}
