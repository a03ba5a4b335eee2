package evrimex.bad.camera.filters;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import project.android.imageprocessing.c.a_2;

/**
 * Wraps the library's c.f.a_2 shader, named fully because the base type a_2 is already imported.
 */
public class ColorFilter extends FilterBase{

    public ColorFilter(Context context, String name){
        this.name=name;
        createFilter(context);
    }

    @Override
    public a_2 createFilter(Context context){
        // The fully qualified name is needed; a bare a_2 here would mean the imported base class.
        filter=new project.android.imageprocessing.c.f.a_2();

        return filter;
    }



    @Override
    public void attachControls(LinearLayout controlsContainer, Activity activity){

    }
}
