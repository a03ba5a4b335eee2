// Stand-in for the Louvre media picker's result: the picked item as a file Uri.
package com.andremion.louvre.home;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity {
    /** Set when a picker is made, to look up the file behind a content Uri. */
    public static Context context;

    public static List<Uri> getSelection(Intent data) {
        List<Uri> selection = new ArrayList<Uri>();
        Uri uri = data.getData();
        if (uri == null) {
            return selection;
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    uri = Uri.fromFile(new File(cursor.getString(0)));
                }
                cursor.close();
            }
        }
        selection.add(uri);
        return selection;
    }
}
