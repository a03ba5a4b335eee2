/*
 * Makes a "bad camera" folder for saved media and hands out file paths inside it.
 * createMediaDirectory must run first: until the folder exists, every path method returns null.
 */
package evrimex.bad.camera;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class MediaStorage {
	private static File mediaDir;

	public static void createMediaDirectory() {
		// Get the external storage directory
		File baseDir;
		
		// getExternalStoragePublicDirectory only exists from API 8, so older devices use the
		// storage root.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
		    baseDir = Environment.getExternalStorageDirectory();
		}
		else{
		    baseDir = Environment.getExternalStoragePublicDirectory(
		        Environment.DIRECTORY_PICTURES);
		}
		
		// If no public Pictures directory is returned, the storage root is used instead.
		if (baseDir == null) {
			baseDir=Environment.getExternalStorageDirectory();
		}
			
		mediaDir = new File( baseDir, "bad camera");

		if ( ! mediaDir.exists() ) {
			// The mkdirs result is not checked; if creation fails, the path methods return null
			// through their exists() check.
			mediaDir.mkdirs();
		}
	}

	public static String newImagePath() {
		if ( mediaDir == null || !mediaDir.exists() ) {
			return null;
		}
		// Names use the millisecond clock, so two calls in the same millisecond return the same
		// path.
		File file = new File(mediaDir, "filter" + System.currentTimeMillis() + ".jpg");
		return file.getAbsolutePath();
	}
	public static String newVideoPath() {
		if ( mediaDir == null || !mediaDir.exists() ) {
			return null;
		}
		File file = new File(mediaDir, "filter" + System.currentTimeMillis() + ".mp4");
		return file.getAbsolutePath();
	}

	public static String photoPath(Context context) {
		if ( mediaDir == null || !mediaDir.exists() ) {
			return null;
		}
		// The name is fixed, so each photo saved here replaces the previous one.
		File file = new File(mediaDir,  "photo.jpg"); 
		return file.getAbsolutePath();
	}

}
