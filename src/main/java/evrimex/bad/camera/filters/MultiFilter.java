/*
 * Chooses one of six bulge or pinch distortion filters by an integer mode and exposes it through
 * the inherited filter field. The mode and name are stored before the filter is built, because
 * createFilter reads the mode.
 */
package evrimex.bad.camera.filters;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import evrimex.bad.camera.filter.HorizontalBulgeFilter;
import evrimex.bad.camera.filter.HorizontalBulgePinchFilter;
import evrimex.bad.camera.filter.HorizontalPinchFilter;
import evrimex.bad.camera.filter.TwoSpotBulgeFilter;
import evrimex.bad.camera.filter.VerticalBulgeFilter;
import evrimex.bad.camera.filter.VerticalBulgePinchFilter;
import project.android.imageprocessing.filter.BasicFilter;

public class MultiFilter extends FilterBase{

    int mode;


    public MultiFilter(Context context, int mode, String name){
        this.mode=mode;

        this.name=name;
        createFilter(context);
    }

    @Override
    public BasicFilter createFilter(Context context){

        // Modes 1 to 6 map in order to the six classes; for example, mode 4 gives
        // VerticalBulgeFilter. Any other value leaves filter unchanged, which is null on the first
        // build, and that value is returned.
        if(mode==1){
            filter=new TwoSpotBulgeFilter();
        }else if(mode==2){
            filter=new VerticalBulgePinchFilter();
        }else if(mode==3){
            filter=new HorizontalBulgePinchFilter();
        }else if(mode==4){
            filter=new VerticalBulgeFilter();
        }else if(mode==5){
            filter=new HorizontalBulgeFilter();
        }else if(mode==6){
            filter=new HorizontalPinchFilter();
        }

        return filter;
    }



    @Override
    public void attachControls(LinearLayout controlsContainer, Activity activity){

    }
}
