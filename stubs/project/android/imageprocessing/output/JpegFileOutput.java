// Stand-in for the GL image pipeline library: an output that saves the next frame as a JPEG file.
package project.android.imageprocessing.output;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

import project.android.imageprocessing.TextureTarget;
import project.android.imageprocessing.input.TextureSource;

public class JpegFileOutput implements TextureTarget {
    private final Context context;
    private String path;
    private int exifOrientation;
    private boolean addToGallery;

    public JpegFileOutput(Context context) {
        this.context = context;
    }

    /** Saves the next frame to path with the given EXIF orientation, and adds it to the media gallery if asked. */
    public synchronized void saveNextFrame(String path, int exifOrientation, boolean addToGallery) {
        this.path = path;
        this.exifOrientation = exifOrientation;
        this.addToGallery = addToGallery;
    }

    @Override
    public void newTextureReady(int texture, TextureSource source, boolean last) {
        String file;
        synchronized (this) {
            if (path == null) {
                return;
            }
            file = path;
            path = null;
        }
        Bitmap bitmap = BitmapOutput.readTexture(texture, source.getWidth(), source.getHeight());
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            ExifInterface exif = new ExifInterface(file);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        } catch (IOException e) {
            Log.e("JpegOutput", "save " + file, e);
            return;
        }
        if (addToGallery) {
            MediaScannerConnection.scanFile(context, new String[] {file}, null, null);
        }
    }
}
