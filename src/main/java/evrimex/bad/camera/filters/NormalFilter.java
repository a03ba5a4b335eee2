/*
 * Pass-through wrapper named normal. Unlike the other wrappers, createFilter only returns a new
 * PassThroughFilter and the constructor stores it, so later createFilter calls leave getFilter's
 * result unchanged.
 */
package evrimex.bad.camera.filters;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.PassThroughFilter;

public class NormalFilter extends FilterBase{

    public NormalFilter(Context context){
        name="normal";
        filter=createFilter(context);
    }

    @Override
    public BasicFilter createFilter(Context context){
        return new PassThroughFilter();
    }

    @Override
    public void attachControls(LinearLayout controlsContainer, Activity activity){
    }
}
