/*
 * Base for named effect wrappers: subclasses set name and fill filter, usually from createFilter.
 * This default createFilter returns null and leaves filter alone, so getFilter returns null until
 * a subclass assigns it.
 */
package evrimex.bad.camera.filters;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import project.android.imageprocessing.filter.BasicFilter;

public abstract class FilterBase{

    protected String name;

    protected BasicFilter filter;

    public BasicFilter getFilter() {
        return filter;
    }

    public String getName() {
        return name;
    }

    public BasicFilter createFilter(Context context){
        return null;//to be overridden
    }
    public abstract void attachControls(LinearLayout controlsContainer, Activity activity);
}
