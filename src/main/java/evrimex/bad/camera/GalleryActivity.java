/*
 * Opens the library's picker for a single photo or video as soon as it starts, then hands the pick
 * to the matching screen. Photos are looked up in the media store by file path to read their
 * stored orientation before ImageviewActivity opens; videos go to VideoActivity by URI. The screen
 * closes once it has passed a pick on, or on an OK result for any other request.
 */
package evrimex.bad.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.andremion.louvre.Louvre;

import java.util.List;

public class GalleryActivity extends Activity {
    /**
     * Set from the caller's photo extra; true picks photos, false videos.
     */
    boolean photoMode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick does nothing here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                if (photoMode) {
                    List<Uri> selected = com.andremion.louvre.home.GalleryActivity.getSelection(data);
                    Uri uri = (selected != null && selected.size() > 0) ? selected.get(0) : null;
                    String file = uri.getPath();
                    // Path and orientation columns are read for the row whose path equals the
                    // picked file.
                    String[] projection  = { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
                    final Cursor cursor = getContentResolver()
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,MediaStore.Images.ImageColumns.DATA + "=? ",new String[] {file}, null);
                    // The query matches on the stored file path; with no matching row the image
                    // is not loaded.
                    if (cursor != null && cursor.moveToFirst()) {
                        String imageLocation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                        cursor.close();

                        Intent intent = new Intent(getApplicationContext(), ImageviewActivity.class);
                        intent.putExtra("path", file);
                        intent.putExtra("orientation", orientation);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Could not load image", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The first selected URI goes to the video screen, then this screen closes.
                    Intent videoEdit = new Intent(this, VideoActivity.class);
                    videoEdit.putExtra("uri", com.andremion.louvre.home.GalleryActivity.getSelection(data).get(0));
                    startActivityForResult(videoEdit, 3);
                    finish();
                }
            } else {
                finish();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the caller to pass extras, as CameraActivity does; a missing photo flag means
        // videos.
        photoMode  = getIntent().getExtras().getBoolean("photo", false);

        Louvre picker = Louvre.init(GalleryActivity.this);
        picker.setRequestCode(0);
        picker.setMaxSelection(1);
        picker.setSelection(null);
        picker.setVideos(!photoMode);
        picker.setExcludedTypes(new String[0]);
        picker.open();
    }
}
