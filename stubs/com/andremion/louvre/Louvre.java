// Stand-in for the Louvre media picker: it hands on to the system picker (ACTION_PICK on MediaStore).
package com.andremion.louvre;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import java.util.List;

public class Louvre {
    private final Activity activity;
    private int requestCode;
    private boolean videos;

    private Louvre(Activity activity) {
        this.activity = activity;
    }

    public static Louvre init(Activity activity) {
        com.andremion.louvre.home.GalleryActivity.context = activity.getApplicationContext();
        return new Louvre(activity);
    }

    /** The request code the result comes back on. */
    public Louvre setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** The largest selection; the system picker picks one. */
    public Louvre setMaxSelection(int maxSelection) {
        return this;
    }

    /** The items selected beforehand; the system picker takes none. */
    public Louvre setSelection(List selection) {
        return this;
    }

    /** Videos instead of photos. */
    public Louvre setVideos(boolean videos) {
        this.videos = videos;
        return this;
    }

    /** Media types to leave out; the system picker shows all of the kind. */
    public Louvre setExcludedTypes(String[] excludedTypes) {
        return this;
    }

    public void open() {
        Intent intent = new Intent(Intent.ACTION_PICK, videos ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }
}
