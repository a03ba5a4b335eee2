/*
 * Decodes the photo at path, shrunk by a power of two until its longest side fits MAX_SIDE, and
 * turns it by orientation. It then feeds the photo through a BitmapInput, the current filter and a
 * BitmapOutput that draws into photo_view. A 128×128 thumbnail goes to a FilterPicker, which
 * reports each choice to onFilterSelected. That method swaps the filter in the chain while
 * rendering is paused.
 */
package evrimex.bad.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.widget.LinearLayout;

import evrimex.bad.camera.filters.FilterBase;
import evrimex.bad.camera.filters.NormalFilter;
import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.BitmapInput;
import project.android.imageprocessing.output.BitmapOutput;

/**
 * Shows the photo given in the "path" extra, turned upright by the "orientation" extra, through
 * the filter chosen in the strip.
 */
public class ImageviewActivity extends Activity implements FilterListener {
    /** Longest side of the photo texture; larger photos are decoded smaller. */
    private static final int MAX_SIDE = 2048;
    private FastImageProcessingPipeline pipeline;
    private FastImageProcessingView processingView;
    private BitmapInput photoInput;
    /**
     * The only filter between photoInput and photoOutput; it is replaced on each selection.
     */
    private BasicFilter currentFilter;
    private BitmapOutput photoOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);

        String path = getIntent().getStringExtra("path");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Integer division: a 4000×3000 photo gives 4000 > 2048 at 1 and 2000 at 2, so sampleSize
        // becomes 2.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // Fresh options clear inJustDecodeBounds, so this decode returns real pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap photo = BitmapFactory.decodeFile(path, options);
        Matrix matrix = new Matrix();
        matrix.postRotate(getIntent().getIntExtra("orientation", 0));
        // Builds a new bitmap with the rotated width and height; true smooths the resampling.
        photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);

        processingView = (FastImageProcessingView) findViewById(R.id.photo_processing_view);
        pipeline = new FastImageProcessingPipeline();
        processingView.setPipeline(pipeline);
        photoInput = new BitmapInput(processingView, photo);
        photoOutput = new BitmapOutput((ImageViewTarget) findViewById(R.id.photo_view));
        currentFilter = new NormalFilter(this).getFilter();
        // The chain is linked from output back to input, and the root is added before rendering
        // starts.
        currentFilter.addTarget(photoOutput);
        photoInput.addTarget(currentFilter);
        pipeline.addRootRenderer(photoInput);
        pipeline.startRendering();

        // extractThumbnail scales the photo down and crops it to the centre square.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(photo, 128, 128);
        new FilterPicker(this, true, thumbnail, (FastImageProcessingView) findViewById(R.id.thumbnail_processing_view))
                .showFilters((LinearLayout) findViewById(R.id.photo_filter_list));
    }

    @Override
    public void onFilterSelected(FilterBase filter) {
        // The old filter is unlinked and freed on the GL thread before the new one is linked in.
        pipeline.pauseRendering();
        photoInput.removeTarget(currentFilter);
        currentFilter.removeTarget(photoOutput);
        pipeline.addFilterToDestroy(currentFilter);
        // A fresh filter instance is built for each selection, so the destroyed one is never
        // reused.
        currentFilter = filter.createFilter(this);
        currentFilter.addTarget(photoOutput);
        photoInput.addTarget(currentFilter);
        pipeline.startRendering();
        // Asks for a frame at once, because the still photo would otherwise give no reason to draw
        // again.
        processingView.requestRender();
    }
}
