/*
 * A Robolectric test drives GalleryActivity through the system picker, first for a photo and then
 * for a video. A fake media store is registered under the "media" authority and answers the
 * activity's lookups of the picked item. The pick helper checks the picker request and sends a
 * cancelled result, then an OK result, and returns the intent the activity starts next. The test
 * checks that intent's target screen and extras. One start intent serves both runs, with its
 * "photo" extra replaced before the second build.
 */
package evrimex.bad.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** The device's media store: one photo, turned 90, and one video. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever columns the caller asks for and holds exactly one row.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int n = 0; n < row.length; n++) {
                row[n] = projection[n].equals(MediaStore.MediaColumns.DATA) ? uri.toString().contains("video") ? "/sdcard/v.mp4" : "/sdcard/p.jpg" : 90;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Checks the picker opened for the kind and answers it with the picked item. */
    private static Intent pick(Activity activity, Uri kind, String picked) {
        // getNextStartedActivity removes the intent it returns, so the call at the end of this
        // helper sees only what the OK result started.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals(kind, request.getData());
        // a cancelled pick leaves it open
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        // The cancelled result must not have started any other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void picksAPhotoOrAVideoAndHandsItOn() {
        // Content URIs with the "media" authority now resolve to the Media provider above, so the
        // activity's query lands in its query method.
        Robolectric.setupContentProvider(Media.class, "media");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        GalleryActivity photos = Robolectric.buildActivity(GalleryActivity.class, start.putExtra("photo", true)).setup().get();
        Intent shown = pick(photos, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "content://media/external/images/media/7");
        assertEquals(ImageviewActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("/sdcard/p.jpg", shown.getStringExtra("path"));
        assertEquals(90, shown.getIntExtra("orientation", 0));

        // putExtra overwrites the earlier "photo" value on the same intent, so this build opens
        // the video picker.
        GalleryActivity videos = Robolectric.buildActivity(GalleryActivity.class, start.putExtra("photo", false)).setup().get();
        Intent edit = pick(videos, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "content://media/external/video/media/8");
        assertEquals(VideoActivity.class.getName(), edit.getComponent().getClassName());
        // The video screen receives a file URI built from the DATA path, not the content URI that
        // was picked.
        assertEquals(Uri.fromFile(new File("/sdcard/v.mp4")), edit.getParcelableExtra("uri"));
    }
}
