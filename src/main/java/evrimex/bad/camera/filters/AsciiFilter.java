/*
 * Named wrapper around AsciiShader. The constructor stores the name, then createFilter builds the
 * shader into the inherited filter field, which getFilter returns. The controls hook adds nothing.
 */
package evrimex.bad.camera.filters;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import evrimex.bad.camera.filter.AsciiShader;
import project.android.imageprocessing.filter.BasicFilter;

public class AsciiFilter extends FilterBase{

    public AsciiFilter(Context context, String name){
        this.name=name;
        createFilter(context);
    }

    @Override
    public BasicFilter createFilter(Context context){
        filter=new AsciiShader();

        return filter;
    }



    @Override
    public void attachControls(LinearLayout controlsContainer, Activity activity){

    }
}
