/*
 * The constructor stores the name before createFilter runs. Each createFilter call replaces the
 * filter field with a new instance, which getFilter returns. No controls are attached.
 */
package evrimex.bad.camera.filters;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import evrimex.bad.camera.filter.WaveWarpFilter;
import project.android.imageprocessing.filter.BasicFilter;

/**
 * Wraps WaveWarpFilter, which is given the context when it is built.
 */
public class TimewarpFilter extends FilterBase{



    public TimewarpFilter(Context context, String name){
        this.name=name;
        createFilter(context);
    }

    @Override
    public BasicFilter createFilter(Context context){
        filter=new WaveWarpFilter(context);
        return filter;
    }



    @Override
    public void attachControls(LinearLayout controlsContainer, Activity activity){

    }
}
