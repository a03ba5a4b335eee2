/*
 * Starts one orientation listener for the whole process and sends every reading to the screens
 * that registered a callback, while keeping the latest reading for screens that start later. The
 * media directory is also made at startup.
 */
package evrimex.bad.camera;

import android.content.Context;
import android.view.OrientationEventListener;

import androidx.multidex.MultiDexApplication;

import java.util.ArrayList;
import java.util.Iterator;

public class CameraApplication extends MultiDexApplication {
    private ArrayList<OrientationCallback> orientationCallbacks = new ArrayList<>();
    /**
     * Starts at -1, the value of ORIENTATION_UNKNOWN, until the first reading arrives.
     */
    private int lastOrientation = -1;
    private OrientationListener orientationListener;

    public void addOrientationCallback(OrientationCallback callback) {
        orientationCallbacks.add(callback);
    }
    
    public interface OrientationCallback {
        public void onOrientationChanged(int orientation);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        MediaStorage.createMediaDirectory();
        orientationListener = new OrientationListener(getApplicationContext());
        orientationListener.enable();
    }

    public void removeOrientationCallback(OrientationCallback callback) {
        orientationCallbacks.remove(callback);
    }

    public int getLastOrientation() {
        return lastOrientation;
    }

    public class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context ctx) {
            super(ctx);
        }

        /**
         * Stores the reading, then calls each callback in registration order; a callback must not
         * add or remove callbacks here, as the iterator would throw.
         */
        @Override
        public void onOrientationChanged(int orientation) {
            lastOrientation = orientation;
            Iterator<OrientationCallback> iterator = orientationCallbacks.iterator();

            while(iterator.hasNext()) {
                CameraApplication.OrientationCallback callback = iterator.next();
                callback.onOrientationChanged(orientation);
            }

        }
    }
}
