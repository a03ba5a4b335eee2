/*
 * Wraps a FrostOverlayFilter built from the context and a pixel size; attachControls adds nothing.
 */
package evrimex.bad.camera.filters;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import evrimex.bad.camera.filter.FrostOverlayFilter;
import project.android.imageprocessing.filter.BasicFilter;

public class FrostFilter extends FilterBase{

    private int pixelSize;

    public FrostFilter(Context context, int pixelSize, String name){
        // pixelSize must be set before createFilter runs, because createFilter reads it; the name
        // is set afterwards.
        this.pixelSize=pixelSize;
        createFilter(context);
        this.name=name;
    }

    @Override
    public BasicFilter createFilter(Context context){
        filter=new FrostOverlayFilter(context,pixelSize);
        return filter;
    }



    @Override
    public void attachControls(LinearLayout controlsContainer, Activity activity){

    }


}
