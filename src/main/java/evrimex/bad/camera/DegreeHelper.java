package evrimex.bad.camera;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Display rotation in degrees, and the file path behind a media Uri.
 */
public class DegreeHelper {

    public static int getDisplayRotation(Activity activity) {
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3 quarter turns.
        return activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
    }

    /**
     * A file Uri gives its path; a content Uri gives its DATA column, or null when nothing matches.
     */
    public static String getPathFromUri(Uri uri, Context context) {
        // File Uris carry the path; any other Uri is looked up through the content resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // A null cursor, or one with no rows, leaves path null.
        Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // The cursor is closed whether or not a row was read.
            cursor.close();
        }
        return path;
    }
}
