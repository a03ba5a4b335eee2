/*
 * The WaveShader is built during construction, after the name is set, and reads its shader text
 * from the context's raw resources at that point. Later createFilter calls replace it in the
 * filter field, and no controls are attached.
 */
package evrimex.bad.camera.filters;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import evrimex.bad.camera.filter.WaveShader;
import project.android.imageprocessing.filter.BasicFilter;

/**
 * Wraps WaveShader, which reads its source from a raw resource.
 */
public class WaveFilter extends FilterBase{



    public WaveFilter(Context context, String name){
        this.name=name;
        createFilter(context);
    }

    @Override
    public BasicFilter createFilter(Context context){
        filter=new WaveShader(context);
        return filter;
    }



    @Override
    public void attachControls(LinearLayout controlsContainer, Activity activity){

    }
}
