// Stand-in for the Louvre media picker: it hands on to the system picker (ACTION_PICK on MediaStore).
package com.andremion.louvre;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import java.util.List;

public class a_2 {
    private final Activity activity;
    private int requestCode;
    private boolean videos;

    private a_2(Activity activity) {
        this.activity = activity;
    }

    public static a_2 a(Activity activity) {
        com.andremion.louvre.home.GalleryActivity.context = activity.getApplicationContext();
        return new a_2(activity);
    }

    /** The request code the result comes back on. */
    public a_2 b(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** The largest selection; the system picker picks one. */
    public a_2 a(int maxSelection) {
        return this;
    }

    /** The items selected beforehand; the system picker takes none. */
    public a_2 a(List selection) {
        return this;
    }

    /** Videos instead of photos. */
    public a_2 a(boolean videos) {
        this.videos = videos;
        return this;
    }

    /** Media types to leave out; the system picker shows all of the kind. */
    public a_2 a(String[] excludedTypes) {
        return this;
    }

    public void a() {
        Intent intent = new Intent(Intent.ACTION_PICK, videos ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }
}
