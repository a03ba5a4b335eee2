/*
 * The constructor sets the name and then calls createFilter, which builds a SpeedFilter from the
 * context, keeps it in the inherited filter field for getFilter, and returns it. attachControls
 * adds nothing.
 */
package evrimex.bad.camera.filters;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import evrimex.bad.camera.filter.SpeedFilter;
import project.android.imageprocessing.filter.BasicFilter;

/**
 * Wraps SpeedFilter, which is given the context when it is built.
 */
public class WaterFilter extends FilterBase{



    public WaterFilter(Context context, String name){
        this.name=name;
        createFilter(context);
    }

    @Override
    public BasicFilter createFilter(Context context){
        filter=new SpeedFilter(context);

        return filter;
    }



    @Override
    public void attachControls(LinearLayout controlsContainer, Activity activity){

    }
}
