/*
 * Named wrapper around CrtShader. The constructor sets the name before createFilter stores a new
 * shader in the filter field that getFilter returns. attachControls leaves the container
 * untouched.
 */
package evrimex.bad.camera.filters;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import evrimex.bad.camera.filter.CrtShader;
import project.android.imageprocessing.filter.BasicFilter;

public class CrtFilter extends FilterBase{

    public CrtFilter(Context context, String name){
        this.name=name;
        createFilter(context);
    }

    @Override
    public BasicFilter createFilter(Context context){
        filter=new CrtShader();

        return filter;
    }



    @Override
    public void attachControls(LinearLayout controlsContainer, Activity activity){

    }
}
