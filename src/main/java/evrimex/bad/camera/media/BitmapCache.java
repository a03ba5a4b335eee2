package evrimex.bad.camera.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * Decodes drawable resources into bitmaps; the shared instance keeps each one by resource id, so
 * filter textures are decoded once.
 */
public class BitmapCache {
    private static BitmapCache instance;
    private final HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

    /**
     * Synchronized, so two threads asking at once cannot each create an instance.
     */
    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Static and uncached: every call decodes the resource again.
     */
    public static Bitmap decodeBitmap(Context context, int resId, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Textures keep their pixel size whatever the screen density.
        options.inScaled = false;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * The key is the resource id alone, so a later call with another config gets the bitmap first
     * decoded. A null result is stored but reads back as null, so the decode is tried again next
     * time.
     */
    public synchronized Bitmap loadBitmap(Context context, int resId, Bitmap.Config config) {
        Bitmap bitmap = bitmaps.get(resId);
        if (bitmap == null) {
            bitmap = decodeBitmap(context, resId, config);
            bitmaps.put(resId, bitmap);
        }
        return bitmap;
    }
}
