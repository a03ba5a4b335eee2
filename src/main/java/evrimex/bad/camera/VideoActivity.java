/*
 * Plays a chosen video through a GL pipeline of video texture, swappable filter stage and encoder
 * output, and records the filtered playback to an MP4. Filter thumbnails come from FilterPicker on
 * a hidden view. A tap swaps the stage through onFilterSelected. Recording starts playback, opens
 * a RecordingSession with a VideoEncoder, and onEncoderAttached starts the session and feeds
 * frames to it. A second tap or the end of the video calls stopRecording. It checks the saved
 * file, merges the source's audio back in with MergeTask when needed, and opens the result screen.
 * Orientation events rotate the icons and set the encoder's orientation.
 */
package evrimex.bad.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import app.media.VideoTexture;
import app.media.encoder.AudioEncoder;
import app.media.encoder.MicrophoneEncoder;
import app.media.encoder.Recorder;
import app.media.encoder.RecordingSession;
import app.media.encoder.VideoEncoder;
import evrimex.bad.camera.filters.FilterBase;
import evrimex.bad.camera.filters.NormalFilter;
import evrimex.bad.camera.media.Mp4AudioCutter;
import evrimex.bad.output.EncoderOutput;
import evrimex.bad.output.ImageProcessingView;
import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.BasicFilter;

import java.io.File;
import java.io.IOException;

public class VideoActivity extends Activity implements FilterListener, MediaPlayer.OnCompletionListener, Recorder.RecorderListener {

	private ImageProcessingView processingView;
	RotateImageView viewButton;
	RotateImageView shareButton;
	RotateImageView recordButton;
	InterstitialAd interstitialAd;

	private VideoTexture videoTexture;

	private FastImageProcessingPipeline pipeline;

	/**
	 * Current stage between videoTexture and frameWriter; replaced as a unit on each filter
	 * change.
	 */
	private BasicFilter filterStage = null;
	private EncoderOutput frameWriter;
	/**
	 * Filter whose controls the settings panel shows; follows the last selection.
	 */
	FilterBase filterManager;

	LinearLayout filterContainer;
	LinearLayout filterPanel;
	HorizontalScrollView filterScroll;
	/**
	 * Stays -1 until the first known orientation event arrives.
	 */
	private int rotation = -1;

	private int orientationDegree = 0;

	MediaPlayer player;
	boolean recording = false;
	boolean soundsEnabled = true;
	boolean settingsOpen = false;
	private RecordingSession recordingSession;
	private CameraApplication.OrientationCallback orientationListener = new CameraApplication.OrientationCallback() {
		@Override
		public void onOrientationChanged(int orientation) {
			if(orientation==OrientationEventListener.ORIENTATION_UNKNOWN)
				return;
			VideoActivity.this.rotation = roundToRightAngle(orientation);
			// The sum is not wrapped, so it can reach 360 or more; rotateIcons treats any value
			// other than 90, 180 or 270 as 0 for thumbnails.
			int newOrientationDegree = rotation + DegreeHelper.getDisplayRotation(VideoActivity.this);
			// Icons only move when the combined angle changes, not on every sensor event.
			if(orientationDegree != newOrientationDegree) {
				orientationDegree = newOrientationDegree;
				rotateIcons(orientationDegree);
			}
		}
	};

	String outputPath;
	String tempPath;

	VideoEncoder videoEncoder;
	MicrophoneEncoder audioRecorder;
	String sourcePath;
	/**
	 * Decides whether an AudioEncoder is created and whether onEncoderAttached waits for one.
	 */
	boolean audioEnabled=false;
	/**
	 * Runs after a recording that lost the source's audio. It writes a new file from sourcePath
	 * and tempPath off the UI thread, then reports on it.
	 */
	public class MergeTask extends AsyncTask<Void, String, Boolean> {
		ProgressDialog progressDialog ;
		String mergedPath;
		private Context context;
		public MergeTask(Context context) {
			this.context=context;
			progressDialog = new ProgressDialog(context);
		}
		/**
		 * Any exception counts as failure; the elapsed merge time is logged.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				long millis = System.currentTimeMillis();
				mergedPath = MediaStorage.newVideoPath();

				Mp4AudioCutter.cutAudio(sourcePath, tempPath, mergedPath);
				Log.e("join", (System.currentTimeMillis() - millis) + "");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setTitle("Please wait");
			progressDialog.setMessage("Merging audio and video");
			progressDialog.show();
		}
		/**
		 * The temporary recording is deleted on success and on failure. Only success sets
		 * outputPath and opens ResultActivity with the merged file.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			new File(tempPath).delete();
			if( result ) {
				MediaScannerConnection.scanFile(context, new String[]{mergedPath}, null, null);
				outputPath = mergedPath;
				if(soundsEnabled )
				{
					if( player!=null )
						player.release();
					player = MediaPlayer.create(VideoActivity.this, R.raw.share);
					player.start();
				}
				MediaScannerConnection.scanFile(VideoActivity.this, new String[]{mergedPath}, null, null);
				Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
				intent.putExtra("path",mergedPath );
				startActivity(intent);
			} else {
				Toast.makeText(VideoActivity.this, "There was an ERROR", Toast.LENGTH_SHORT).show();
			}
		}

	}
	/**
	 * Dispatches by view id. View and share act only when not recording and a file has been saved.
	 */
	public void buttonClicked(View button) {
		if(button.getId() == R.id.view_button) {
			if( !recording ) {
				if( outputPath!=null) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// The type is chosen from the file extension: .jpg is an image, anything else
					// a video.
					if(outputPath.endsWith("jpg" ))
						intent.setDataAndType(Uri.parse("file://" + outputPath), "image/*");
					else
						intent.setDataAndType(Uri.parse("file://" + outputPath), "video/*");
					startActivity(intent);
				}
			}
		} else if(button.getId() == R.id.share_button) {
			if( !recording && outputPath!=null) {
				shareFile(outputPath);
			}
		} else if(button.getId() == R.id.settings_button) {
			if( settingsOpen ) {
				filterPanel.setVisibility(View.GONE);
				filterScroll.setVisibility(View.VISIBLE);
				settingsOpen=false;
			} else {
				// Old controls are removed first so reopening the panel doesn't stack a second
				// set.
				if(filterPanel.getChildCount()>0)
					filterPanel.removeAllViews();

				filterManager.attachControls(filterPanel,this);
				filterScroll.setVisibility(View.GONE);
				filterPanel.setVisibility(View.VISIBLE);
				settingsOpen = true;
			}

		} else if(button.getId()==R.id.record_button) {
			// Playback restarts and the completion listener is set on every press, so the end of
			// the video also ends a recording.
			videoTexture.play();
			videoTexture.setOnCompletionListener(this);
			if(!recording ) {
				recording=true;
				if( soundsEnabled ) {
					if( player!=null )
						player.release();
					player = MediaPlayer.create(VideoActivity.this, R.raw.record_start);
					player.start();
				}
				((RotateImageView)button).setImageResource(R.drawable.icon_stop_video);//swap recording button
				// Each recording gets a fresh path.
				tempPath = MediaStorage.newVideoPath();
				// wait until the video plays before recording
				while(!	videoTexture.isPlaying()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				startRecording();
				// startRecording clears recording if it failed, so the toast appears only for a
				// recording that began.
				if( recording )
					Toast.makeText(this, "Recording ... press again to cancel",Toast.LENGTH_SHORT).show();
			} else {
				stopRecording();
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the image pick.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Uri selectedImageUri = data.getData();
			String[] columns = new String[2];
			columns[0] = MediaStore.Images.Media.DATA;
			columns[1] = MediaStore.Images.Media.ORIENTATION;

			Cursor imagecursor = this.getContentResolver().query(selectedImageUri, columns, null, null, null);

			// Only the first row is read; one picked item gives one row, and none is not loaded.
			if (imagecursor != null && imagecursor.moveToFirst()) {

				String absolutePath = imagecursor.getString(imagecursor.getColumnIndex(columns[0]));
				int orient = imagecursor.getInt(imagecursor.getColumnIndex(columns[1]));
				imagecursor.close();

				// The picked image's file path and stored orientation are passed on to the image
				// screen.
				Intent intent = new Intent(getApplicationContext(), ImageviewActivity.class);
				intent.putExtra("path", absolutePath);
				intent.putExtra("orientation", orient);

				startActivity(intent);

			} else {
				Toast toast = Toast.makeText(getApplicationContext(), 
						"Could not load image", Toast.LENGTH_SHORT);
				toast.show();
			}

		}
	}


	/**
	 * Back first closes the settings panel. Leaving the screen is refused while recording, and
	 * otherwise releases the player.
	 */
	@Override
	public void onBackPressed() {
		if( settingsOpen) {
			filterPanel.setVisibility(View.GONE);
			filterScroll.setVisibility(View.VISIBLE);
			settingsOpen=false;
		} else if( !recording ) {
			videoTexture.releasePlayer();

			super.onBackPressed();
		} else {
			Toast.makeText(this, "Stop recording first",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Playback reached the end, which finishes the recording.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		stopRecording();
	}



	/**
	 * The order matters: views and pipeline come first, then thumbnails, the video source and
	 * preview size. Then the graph videoTexture → filter stage → frameWriter is built before
	 * rendering starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  

		// full screen without title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((CameraApplication)getApplication()).addOrientationCallback(orientationListener);
		setContentView(R.layout.video_layout);

		// Create an ad.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));

    	// Create ad request.
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
			.build();

	    	// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);

		filterContainer = (LinearLayout) findViewById(R.id.filter_container);
		filterPanel = (LinearLayout) findViewById(R.id.filter_panel);
		filterScroll= (HorizontalScrollView) findViewById(R.id.filter_scroll);
		processingView = (ImageProcessingView) findViewById(R.id.image_processing_view);
		FastImageProcessingView dummyView = (FastImageProcessingView) findViewById(R.id.dummy_processing_view);
		// The thumbnail pipeline draws on this view; alpha 0 keeps it invisible.
		dummyView.setAlpha(0);

		viewButton = (RotateImageView)findViewById(R.id.view_button);
		recordButton = (RotateImageView)findViewById(R.id.record_button);
		shareButton = (RotateImageView)findViewById(R.id.share_button);

		pipeline = new FastImageProcessingPipeline();
		processingView.setPipeline(pipeline);

		sourcePath = DegreeHelper.getPathFromUri((Uri)getIntent().getParcelableExtra("uri"), this);
		// A micro-size video frame is the single input for every filter thumbnail.
		Bitmap image = ThumbnailUtils.createVideoThumbnail(sourcePath, MediaStore.Video.Thumbnails.MICRO_KIND);
		new FilterPicker(this, true,  image, dummyView).showFilters(filterContainer);
		Uri videoUri = Uri.fromFile(new File(sourcePath));
		videoTexture = new VideoTexture(processingView,this,videoUri);

		fitPreviewToVideo(sourcePath);

		frameWriter = new EncoderOutput(pipeline);

		// Starts with NormalFilter; onFilterSelected later swaps in a new stage built by
		// createFilter.
		filterManager = new NormalFilter(this);
		filterStage = filterManager.getFilter();
		filterStage.addTarget(frameWriter);
		videoTexture.addTarget(filterStage);

		pipeline.addRootRenderer(videoTexture);
		pipeline.startRendering();
		// No player means the file couldn't be opened, so the screen closes.
		if(videoTexture.hasPlayer()==false) {
			Toast.makeText(this, "could not load video", Toast.LENGTH_LONG).show();
			finish();
		}
		else {
			videoTexture.play();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((CameraApplication)getApplication()).removeOrientationCallback(orientationListener);
	}


	/**
	 * The sound setting is reread on each resume, so a change made elsewhere applies on return; it
	 * defaults to on.
	 */
	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		soundsEnabled = sharedPref.getBoolean("play_sounds", true);//read sound preference
	}




	private void shareFile(String path) {
		try {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);

			sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+path));
			if(path.endsWith("jpg" ))
			{
				sharingIntent.setType("image/jpeg");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "A photo");
			}
			else
			{
				sharingIntent.setType("video/mp4");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "A video");
			}

			sharingIntent.putExtra(Intent.EXTRA_TEXT, "Made by\n https://play.google.com/store/apps/details?id=com.example.filtercam");

			startActivity(Intent.createChooser(sharingIntent, "share"));
		} catch (Exception e) {
			Toast.makeText(this, "An Unexpected error occured",Toast.LENGTH_SHORT).show();
		}
	}



	/**
	 * Encoders are cleared first so onEncoderAttached waits for fresh ones from this session. The
	 * session itself is started later, in onEncoderAttached.
	 */
	public void startRecording() {
		recording = true;
		videoEncoder = null;
		audioRecorder = null;

		try{
			recordingSession = new RecordingSession(tempPath);

			// the encoder reports back through onEncoderAttached
			if( rotation!=0 && rotation!=180) {
				// Width and height are passed in swapped order when the device is at 0 or 180. A
				// rotation still at -1 takes this branch.
				new VideoEncoder(recordingSession,this,videoTexture.getVideoWidth(),videoTexture.getVideoHeight(),this);
			}else {
				new VideoEncoder(recordingSession,this,videoTexture.getVideoHeight(),videoTexture.getVideoWidth(),this);
			}
			if( audioEnabled) {
				new AudioEncoder( recordingSession, sourcePath, this);
			}
			recordingSession.prepare();


		}catch(IOException ioe) {
			// nothing records: stopping resets the button and reports the file as not saved
			ioe.printStackTrace();
			stopRecording();
		}

	}

	/**
	 * Frames stop going to the encoder, the source is readied again and the session is told to
	 * stop. Its end is then polled every 100 ms before the file is inspected. The null checks
	 * allow a call without a session.
	 */
	public void stopRecording() {
		recording=false;
		Log.e("asking","stopRecording");
		frameWriter.reset();

		videoTexture.prepareSource();
		if( recordingSession!=null)
			recordingSession.stopRecording();
		while( recordingSession!=null && recordingSession.isStarted() ) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		recordingSession = null;
		recordButton.setImageResource(R.drawable.icon_video);


		int frameWidth=0;
		try{
			Log.e("MediaMetadataRetriever","");
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			mediaMetadataRetriever.setDataSource(tempPath);

			String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			mediaMetadataRetriever.release();
			// frameWidth stays 0 if the file can't be read or has no width, and only a positive
			// width counts as a saved video.
			frameWidth = Integer.parseInt(width);
		} catch(Exception e) {
			showToast("Problem saving file",Toast.LENGTH_LONG);
			(new File(tempPath)).delete();
		}

		if(frameWidth>0)
		{
			// A merge is needed only when the source had audio and the recording has none;
			// otherwise the recording is the final file.
			if( hasAudioTrack(sourcePath) && !hasAudioTrack(tempPath) ) {
				new MergeTask(this).execute();
			} else {
				if(soundsEnabled )
				{
					if( player!=null )
						player.release();
					player = MediaPlayer.create(VideoActivity.this, R.raw.share);
					player.start();
				}
				MediaScannerConnection.scanFile(this, new String[]{tempPath}, null, null);
				outputPath = tempPath;
				Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
				intent.putExtra("path",tempPath);
				startActivity(intent);
			}

		}
	}

	//maps orientation to 0,90 etc ...
	public static int roundToRightAngle(int orientation) {
		// Rounds to the nearest multiple of 90: 314 gives 359/90 = 3, so 270; 350 gives 395/90 =
		// 4, so 360 % 360 = 0.
		return ((orientation + 45) / 90 * 90) % 360;
	}

	/**
	 * Same swap as FilterPicker uses: pause, detach the old stage from both sides, queue it for
	 * destruction, then link a new stage in and resume.
	 */
	@Override
	public void onFilterSelected(FilterBase filter) {
		filterManager = filter;
		pipeline.pauseRendering();
		videoTexture.removeTarget(filterStage);
		filterStage.removeTarget(frameWriter);

		pipeline.addFilterToDestroy(filterStage);
		filterStage = filterManager.createFilter(this);
		filterStage.addTarget(frameWriter);
		videoTexture.addTarget(filterStage);

		pipeline.startRendering();

		processingView.requestRender();
	}

	float videoWidth=1;
	float videoHeight=1;
	/**
	 * Sizes the preview to the screen width, keeping the video's displayed aspect ratio. Before
	 * API 17 the rotation key isn't available, so both sizes stay 1 and the preview is square.
	 */
	public void fitPreviewToVideo(String videoPath ) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(videoPath);
		if( Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			String rotate   = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);//90,180
			String height1  = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String width1   = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			Log.e("Rotation",rotate + "");
			// For videos stored rotated by 90 or 270 the displayed width is the stored height;
			// a video with no rotation stored is upright.
			if("90".equals(rotate) || "270".equals(rotate) ) {
				// Example: 1920x1080 stored with rotation 90 gives width 1080 and height 1920; on
				// a 720 px wide screen the height is 1920*720/1080 = 1280.
				videoWidth=Integer.parseInt(height1);
				videoHeight=Integer.parseInt(width1);
			} else {
				videoHeight=Integer.parseInt(height1);
				videoWidth= Integer.parseInt(width1);
			}

		}
		try {
			retriever.release();
		} catch(IOException e) {
			e.printStackTrace();
		}

		WindowManager wm = (WindowManager) processingView.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		float width = size.x;
		ViewGroup.LayoutParams params=processingView.getLayoutParams();
		params.width= (int)width;
		params.height=(int)(videoHeight*width/videoWidth);

		processingView.setLayoutParams(params);
	}


	//rotates the other icons
	private void rotateIcons(int degreeImages) {
		// Share and view turn with animation, while the record button jumps straight to the angle.
		shareButton.setDegree(degreeImages);
		viewButton.setDegree(degreeImages);
		recordButton.setDegreeInstant(orientationDegree);
		int filterDegree=0;
		if( degreeImages == 90) {
			filterDegree=90;
		} else if( degreeImages == 270) {
			filterDegree=-90;
		} else if(degreeImages==180) {
			filterDegree=180;
		}

		// Each child is a cell from FilterPicker.addThumbnail and is looked up by its image_view
		// id.
		for(int i=0;i<filterContainer.getChildCount();i++) {
			RotateImageView filterView= (RotateImageView)filterContainer.getChildAt(i).findViewById(R.id.image_view);
			filterView.setDegree(filterDegree);
		}
	}


	/**
	 * The video encoder gets the current rotation and is handed to the preview view.
	 */
	@Override
	public void onEncoderAttached(Recorder encoder) {
		if (encoder instanceof VideoEncoder) {
			videoEncoder = (VideoEncoder) encoder;
			videoEncoder.setOrientation(rotation);
			processingView.setVideoEncoder(videoEncoder,-1);
		}
		else
			audioRecorder = (MicrophoneEncoder)encoder;

		// start once every needed encoder is ready
		if( audioEnabled ? videoEncoder==null || audioRecorder==null: videoEncoder==null) {
		} else {
			// The session starts first, and only then does frameWriter begin feeding frames to the
			// video encoder.
			recordingSession.startRecording();
			frameWriter.setEncoder(videoEncoder );
		}
	}

	@Override
	public void onEncoderStopped(Recorder encoder) {
		Log.e("Stopped",encoder.getClass().getName());

	}


	/**
	 * Shows the toast at the top of the screen.
	 */
	private void showToast(String text, int duration) {
		Toast toast= Toast.makeText(getApplicationContext(), text, duration);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
	}
	/**
	 * An MP4 counts as having audio if any of its tracks has the "soun" handler type; a file that
	 * can't be parsed counts as having none.
	 */
	private boolean hasAudioTrack(String path) {
		Movie movie;
		try {
			movie = MovieCreator.build(path);
		} catch(IOException e) {
			return false;
		}
		boolean hasAudio=false;
		for (Track track : movie.getTracks()) {
			if( track.getHandler().equals("soun")) {
				hasAudio=true;
				break;
			}
		}
		// closing a track closes the file it was read from
		try {
			for (Track track : movie.getTracks())
				track.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
		return hasAudio;
	}
}
