/*
 * Builds a strip of preview thumbnails, one for each of the filters listed in the constructor, by
 * rendering a single bitmap through an offscreen image-processing pipeline one filter at a time.
 * showFilters wires the first filter between the bitmap input and a BitmapOutput, and starts
 * rendering. Each finished frame arrives in bitmapCreated, which pauses the pipeline and moves to
 * the UI thread. There it appends the thumbnail and calls showNextFilter, which swaps in the next
 * filter stage. After the last filter the stage is torn down and the host view is hidden. index,
 * currentFilter and currentPipelineFilter carry the progress between these callbacks, so only one
 * filter is ever being rendered.
 */
package evrimex.bad.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import evrimex.bad.camera.filters.AsciiFilter;
import evrimex.bad.camera.filters.ColorFilter;
import evrimex.bad.camera.filters.CrtFilter;
import evrimex.bad.camera.filters.FilterBase;
import evrimex.bad.camera.filters.FrostFilter;
import evrimex.bad.camera.filters.GhostFilter;
import evrimex.bad.camera.filters.MirrorFilter;
import evrimex.bad.camera.filters.MultiFilter;
import evrimex.bad.camera.filters.OldFilmFilter;
import evrimex.bad.camera.filters.SwirlFilter;
import evrimex.bad.camera.filters.TimewarpFilter;
import evrimex.bad.camera.filters.TvFilter;
import evrimex.bad.camera.filters.VcrFilter;
import evrimex.bad.camera.filters.WarpFilter;
import evrimex.bad.camera.filters.WaterFilter;
import evrimex.bad.camera.filters.WaveFilter;

import java.util.ArrayList;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.BitmapInput;
import project.android.imageprocessing.output.BitmapOutput;

public class FilterPicker implements BitmapOutput.Callback {
	/**
	 * The filters in thumbnail order; the constructor adds eighteen, so showFilters can always
	 * take element 0.
	 */
	ArrayList<FilterBase> filters = new ArrayList<FilterBase>();
	/**
	 * Position in filters of the thumbnail currently being rendered.
	 */
	int index=0;
	FilterListener listener;
	LinearLayout filterContainer;
    private LayoutInflater inflater;
    /**
     * Filter whose thumbnail is being rendered; bitmapCreated labels the next frame with it.
     */
    FilterBase currentFilter;
    /**
     * Pipeline stage built from currentFilter; it must be detached and queued for destruction
     * before the next one replaces it.
     */
    BasicFilter currentPipelineFilter;
	Context context;
	private FastImageProcessingPipeline pipeline;
	private FastImageProcessingView view;
	BitmapInput bitmapInput;
	private BitmapOutput bitmapCallback;

	/**
	 * The view only hosts the pipeline. The bitmap is the single source frame for every thumbnail,
	 * and the context must be an Activity that also implements FilterListener.
	 */
	public FilterPicker( Context context, boolean isPhoto, Bitmap bitmap, FastImageProcessingView dummyView ) {
		this.context = context;
		pipeline = new FastImageProcessingPipeline();
		view=dummyView;
		view.setPipeline(pipeline);
		
		bitmapInput = new BitmapInput(view,bitmap);
		bitmapCallback = new BitmapOutput(this);
		
		pipeline.addRootRenderer(bitmapInput);

		

		filters.add( new OldFilmFilter( context,"chaplin"));
		filters.add( new FrostFilter( context,R.drawable.frost,"frost"));
		filters.add( new VcrFilter( context,"vcr"));
		filters.add( new ColorFilter(context,"cga"));
		filters.add( new GhostFilter(context,"blur"));
		filters.add( new AsciiFilter(context,"ascii"));
		filters.add( new TimewarpFilter( context,"timewarp"));
		filters.add( new TvFilter( context,"tv"));
		filters.add( new CrtFilter(context,"crt"));
		filters.add( new SwirlFilter(context,"oldie"));
		filters.add( new MirrorFilter( context,"mirror"));

		filters.add( new MultiFilter( context, 1,"warp1"));
		filters.add( new MultiFilter( context, 2,"warp2"));
		filters.add( new MultiFilter( context, 3,"warp3"));
		filters.add( new MultiFilter( context, 4,"warp4"));
		filters.add( new WaveFilter( context,"fire"));

		filters.add( new WaterFilter(context,"water"));
		filters.add( new WarpFilter(context,"hangover"));


		// The cast requires the context to implement FilterListener; otherwise construction fails
		// with ClassCastException.
		listener = (FilterListener) context;
		inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * Resets index, so a second call starts the strip from the first filter again. The graph is
	 * bitmapInput → filter stage → bitmapCallback, and its first frame triggers bitmapCreated.
	 */
	public void showFilters(LinearLayout container) {
		index=0;
		filterContainer = container;
		currentFilter=filters.get(0);
		
		currentPipelineFilter = currentFilter.createFilter(context);
		bitmapInput.addTarget(currentPipelineFilter);
		currentPipelineFilter.addTarget(bitmapCallback);

		pipeline.startRendering();
		view.requestRender();

	}
	// renders the thumbnail of the next filter, or tears down the pipeline after the last one
	private void showNextFilter() {
		// The pre-increment both advances and tests: with 18 filters, the call after thumbnail 17
		// makes index 18 and takes the teardown branch.
		Log.e("nextFilter", "thumbnails");
        if(++index<filters.size()) {
        	currentFilter = filters.get(index);
        	
        	// Rendering is paused before the graph is rewired, so no frame is drawn through a
        	// half-detached stage.
        	pipeline.pauseRendering();
        	bitmapInput.removeTarget(currentPipelineFilter);
        	currentPipelineFilter.removeTarget(bitmapCallback);

        	// The old stage is handed to the pipeline for destruction rather than dropped, so its
        	// resources are released by the pipeline.
        	pipeline.addFilterToDestroy(currentPipelineFilter);

    		currentPipelineFilter = currentFilter.createFilter(context);
        	currentPipelineFilter.addTarget(bitmapCallback);

        	bitmapInput.addTarget(currentPipelineFilter);
            pipeline.startRendering();
            view.requestRender();
        }
        else {
        	pipeline.pauseRendering();
        	bitmapInput.removeTarget(currentPipelineFilter);
        	currentPipelineFilter.removeTarget(bitmapCallback);

        	pipeline.addFilterToDestroy(currentPipelineFilter);

        	// All thumbnails are done, so the offscreen host view is removed from layout.
        	view.setVisibility(View.GONE);
        }
    }
	/**
	 * Inflates one thumbnail cell and appends it at the end of the container, so cells follow the
	 * order of filters. A tap passes the captured filter to the listener.
	 */
	public void addThumbnail( LinearLayout container,final FilterBase filter,Bitmap bitmap ) {
		View view=inflater.inflate(R.layout.filter_thumbnail, container,false);
        RotateImageView im=(RotateImageView)view.findViewById(R.id.image_view);
        im.setImageBitmap(bitmap);

        im.setClickable(true);
        im.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               listener.onFilterSelected(filter);

            }
        });
        ((TextView)view.findViewById(R.id.text_view)).setText(filter.getName().toUpperCase());
        container.addView( view,container.getChildCount());

	}
	/**
	 * Called by BitmapOutput with each rendered frame; rendering is paused at once so only one
	 * frame arrives per filter.
	 */
	@Override
	public void bitmapCreated(final Bitmap bitmap) {
		Log.e("bitmapCreated", "thumbnails");
		pipeline.pauseRendering();
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// View changes need the UI thread. The thumbnail is added before showNextFilter so
				// it is labelled with the filter that produced it, not the next one.
				addThumbnail(filterContainer,currentFilter,bitmap);
				showNextFilter();
			}
		});
	}


}
