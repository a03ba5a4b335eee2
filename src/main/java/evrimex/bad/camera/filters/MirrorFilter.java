/*
 * The constructor stores the name, then createFilter puts a new MirrorBrightFilter in the
 * inherited filter field and returns it; the constructor ignores that return value. attachControls
 * is empty.
 */
package evrimex.bad.camera.filters;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import evrimex.bad.camera.filter.MirrorBrightFilter;
import project.android.imageprocessing.filter.BasicFilter;

/**
 * Wraps MirrorBrightFilter.
 */
public class MirrorFilter extends FilterBase{

    public MirrorFilter(Context context, String name){
        this.name=name;
        createFilter(context);
    }

    @Override
    public BasicFilter createFilter(Context context){
        filter=new MirrorBrightFilter();

        return filter;
    }



    @Override
    public void attachControls(LinearLayout controlsContainer, Activity activity){

    }
}
