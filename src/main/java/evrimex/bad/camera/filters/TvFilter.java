/*
 * createFilter overwrites the inherited filter field with a fresh TvStaticFilter on every call and
 * returns that same object, which the constructor ignores in favour of the field. attachControls
 * adds nothing to the container.
 */
package evrimex.bad.camera.filters;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import evrimex.bad.camera.filter.TvStaticFilter;
import project.android.imageprocessing.filter.BasicFilter;

/**
 * Wraps TvStaticFilter; the constructor stores the name and builds
 * the shader.
 */
public class TvFilter extends FilterBase{



    public TvFilter(Context context, String name){
        this.name=name;
        createFilter(context);
    }

    @Override
    public BasicFilter createFilter(Context context){
        filter=new TvStaticFilter();

        return filter;
    }



    @Override
    public void attachControls(LinearLayout controlsContainer, Activity activity){

    }
}
