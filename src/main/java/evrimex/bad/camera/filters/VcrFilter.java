/*
 * The context passed to the constructor is used only by createFilter, so the VhsGlitchFilter is
 * created with it during construction. The instance sits in the inherited filter field for
 * getFilter, and attachControls adds no views.
 */
package evrimex.bad.camera.filters;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import evrimex.bad.camera.filter.VhsGlitchFilter;
import project.android.imageprocessing.filter.BasicFilter;

/**
 * Wraps VhsGlitchFilter, which is given the context when it is built.
 */
public class VcrFilter extends FilterBase{



    public VcrFilter(Context context, String name){
        this.name=name;
        createFilter(context);
    }

    @Override
    public BasicFilter createFilter(Context context){
        filter=new VhsGlitchFilter(context);
        return filter;
    }



    @Override
    public void attachControls(LinearLayout controlsContainer, Activity activity){

    }
}
