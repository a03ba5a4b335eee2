/*
 * The constructor stores the name, then has createFilter put a new CgaColorFilter into the
 * inherited filter field; each later createFilter call replaces it. No controls are added.
 */
package evrimex.bad.camera.filters;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.CgaColorFilter;

/**
 * Wraps the library's CGA colour filter.
 */
public class ColorFilter extends FilterBase{

    public ColorFilter(Context context, String name){
        this.name=name;
        createFilter(context);
    }

    @Override
    public BasicFilter createFilter(Context context){
        filter=new CgaColorFilter();

        return filter;
    }



    @Override
    public void attachControls(LinearLayout controlsContainer, Activity activity){

    }
}
