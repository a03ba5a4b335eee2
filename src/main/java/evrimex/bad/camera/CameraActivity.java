/*
 * Runs the live camera screen: CameraManager frames pass through one selected filter into an
 * encoder sink for video and a JPEG saver for stills, drawn by a pipeline into processingView.
 * Buttons and volume keys take photos, switch camera, toggle the torch, change filters and start
 * or stop recording. Encoders of a new recording report through onEncoderAttached, which starts
 * the session once all needed ones are present. stopRecording waits for the session, then
 * publishes the file if it has a video width and deletes it if reading that fails. Orientation
 * readings, rounded to quarter turns, turn the buttons and thumbnails and set the EXIF orientation
 * of photos.
 */
package evrimex.bad.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appbrain.AppBrain;

import app.media.CameraManager;
import evrimex.bad.camera.filter.ShaderKeys;
import evrimex.bad.camera.filters.FilterBase;
import evrimex.bad.camera.filters.NormalFilter;
import evrimex.bad.camera.media.BitmapCache;
import evrimex.bad.output.EncoderOutput;
import evrimex.bad.output.ImageProcessingView;

import java.io.File;
import java.io.IOException;

import app.media.encoder.MicrophoneEncoder;
import app.media.encoder.Recorder;
import app.media.encoder.RecordingSession;
import app.media.encoder.VideoEncoder;
import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.output.JpegFileOutput;

public class CameraActivity extends Activity implements FilterListener, Recorder.RecorderListener, CameraManager.CameraCallback {
    /**
     * Video output of the current filter; it receives an encoder only in onEncoderAttached, once a
     * session has started, and is reset at the start of stopRecording.
     */
    private EncoderOutput outputSink;
    JpegFileOutput imageSaver;
    /**
     * Video file of the current or latest recording: set just before startRecording, which opens
     * the session on it, and read again by stopRecording to probe and publish the file.
     */
    String outputPath;
    /**
     * Set only by savePhoto; the gallery and share buttons do nothing while it is null or while
     * recording, and its ending decides image or video handling.
     */
    String lastSavedPath;
    /**
     * Both are filled by onEncoderAttached as each recorder reports in, and cleared at the start
     * of every recording so older ones never count.
     */
    VideoEncoder videoEncoder;
    MicrophoneEncoder audioRecorder;
    /**
     * Local record of the torch, flipped alongside every toggleTorch call here; onFilterSelected
     * reads it so forcing the flash never switches the torch off.
     */
    private boolean flashOn = false;
    private BasicFilter currentFilter = null;
    private FastImageProcessingPipeline pipeline;

    MediaPlayer mediaPlayer;

    /**
     * Sensor angle rounded to 0, 90, 180 or 270; it picks the encoder's size order and is passed
     * as the video orientation.
     */
    private int deviceRotation = 0;
    /**
     * Rounded device angle plus DegreeHelper.getDisplayRotation; kept so views are turned again
     * only when the sum changes.
     */
    private int displayRotation = 0;
    private ImageProcessingView processingView;
    private CameraManager cameraManager;
    private RecordingSession recordingSession;

    /**
     * True from a record press until stopRecording; while set, back, gallery and share are refused
     * and onPause stops the recording.
     */
    boolean recording = false;
    boolean playSounds = true;
    /**
     * True while the chosen filter's controls replace the filter strip; back and the filters
     * button both undo it.
     */
    boolean filtersShown = false;

    LinearLayout menuContainer;
    HorizontalScrollView filterScroll;
    RotateImageView recordButton;
    RotateImageView flashButton;
    RotateImageView captureButton;
    LinearLayout filterList;
    boolean audioEnabled = true;
    int exifOrientation;
    FilterBase filterSource;
    
    /**
     * Handles every button on the screen by view id; an id not matched below does nothing.
     */
    public void buttonClicked(View v) {
        if (v.getId() == R.id.gotogallery) {
            savePhoto();
        } else if (v.getId() == R.id.switch_camera) {
            cameraManager.switchCamera();
        } else if (v.getId() == R.id.filtersButton) {
            if (filtersShown) {
                menuContainer.setVisibility(View.GONE);
                filterScroll.setVisibility(View.VISIBLE);
                filtersShown = false;
            } else {
                // Controls from an earlier opening are removed first, so attachControls always
                // fills an empty container.
                if (menuContainer.getChildCount() > 0) {
                    menuContainer.removeAllViews();
                }
                filterSource.attachControls(menuContainer, this);
                filterScroll.setVisibility(View.GONE);
                menuContainer.setVisibility(View.VISIBLE);
                filtersShown = true;
            }
        } else if (v.getId() == R.id.flash) {
            flashOn = !flashOn;
            cameraManager.toggleTorch();
        } else if (v.getId() == R.id.gallery) {
            // Opens the last file in another app; a name ending in jpg is sent as an image,
            // anything else as video.
            if (!recording && lastSavedPath != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                if (lastSavedPath.endsWith("jpg")) {
                    intent.setDataAndType(Uri.parse("file://" + lastSavedPath), "image/*");
                } else {
                    intent.setDataAndType(Uri.parse("file://" + lastSavedPath), "video/*");
                }
                startActivity(intent);
            }
        } else if (v.getId() == R.id.share) {
            if (!recording && lastSavedPath != null) {
                shareFile(lastSavedPath);
            }
        } else if (v.getId() == R.id.record) {
            // The flag flips before startRecording, and a failed start clears it again through
            // stopRecording, which is why the toast below checks it once more.
            recording = !recording;
            if (recording) {
                // Any earlier player is released before a new sound is made, so at most one player
                // is held at a time.
                if (playSounds) {
                    if (mediaPlayer != null)
                        mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(this, R.raw.begin_record);
                    mediaPlayer.start();
                }
                ((RotateImageView)v).setImageResource(R.drawable.ic_btn_simple_stop);
                outputPath = MediaStorage.newVideoPath();
                startRecording();
                if (recording)
                    Toast.makeText(this, "Recording ... press again to stop", Toast.LENGTH_SHORT).show();
            } else {
                stopRecording();
            }
        } else if (v.getId() == R.id.open_photo || v.getId() == R.id.open_video) {
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("photo", v.getId() == R.id.open_photo);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (filtersShown) {
            menuContainer.setVisibility(View.GONE);
            filterScroll.setVisibility(View.VISIBLE);
            filtersShown = false;
        } else {
            if (recording) {
                showToast("Stop recording first", Toast.LENGTH_LONG);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppBrain.init(this);
        RateDialog.maybeShowRateDialog(this);
        CameraApplication application = (CameraApplication) getApplication();
        application.addOrientationCallback(orientationListener);
        setContentView(R.layout.activity_camera);


        filterList = (LinearLayout) findViewById(R.id.filter_list);
        menuContainer = (LinearLayout) findViewById(R.id.filterMenuContainer);
        filterScroll = (HorizontalScrollView) findViewById(R.id.filterListScroll);
        processingView = (ImageProcessingView) findViewById(R.id.camera_view);
        FastImageProcessingView imageView = (FastImageProcessingView)findViewById(R.id.secondhandimage);
        imageView.setAlpha(0.0F);
        Bitmap bitmap = BitmapCache.decodeBitmap(this, R.drawable.old_lighthouse, Bitmap.Config.ARGB_8888);
        final FilterPicker filterPicker = new FilterPicker(this, true, bitmap, imageView);
        filterPicker.showFilters(filterList);

        // HD video defaults on only above 1000 pixels of width: 1080 turns it on, 720 leaves it
        // off.
        boolean hdDefault = true;
        int screenWidth = (int) getScreenWidth();
        if (screenWidth <= 1000) {
            hdDefault = false;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored choice is kept; otherwise the default is written now, so later reads that fall
        // back to false, as in startRecording, still see it.
        preferences.edit().putBoolean("hd_video", preferences.getBoolean("hd_video", hdDefault)).commit();

        flashButton = (RotateImageView) findViewById(R.id.flash);
        captureButton = (RotateImageView) findViewById(R.id.gotogallery);
        recordButton = (RotateImageView) findViewById(R.id.record);

        pipeline = new FastImageProcessingPipeline();
        processingView.setPipeline(pipeline);
        
        // If opening the camera throws, cvalid stays false and only a dialog that closes the
        // screen appears; cameraManager, outputSink, imageSaver and filterSource then stay null.
        boolean cvalid = false;
        try {
            cameraManager = new CameraManager(processingView, this);
            cvalid = true;
        } catch (Throwable e) {
            new AlertDialog.Builder(this)
                    .setTitle("Could not connect to the camera")
                    .setMessage("It seems that some other application is using the camera, please kill all other camera applications before using our app")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        if (cvalid) {
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                cameraManager.setOrientationMode(1);
            }
            
            MediaStorage.newImagePath();
            outputSink = new EncoderOutput(pipeline);
            imageSaver = new JpegFileOutput(this);
            // Graph: camera to currentFilter to both outputs; the camera becomes the root renderer
            // and rendering starts only after every link is made.
            filterSource = new NormalFilter(this);
            currentFilter = filterSource.getFilter();
            currentFilter.addTarget(outputSink);
            currentFilter.addTarget(imageSaver);
            cameraManager.addTarget(currentFilter);
            pipeline.addRootRenderer(cameraManager);
            pipeline.startRendering();

            // Touches go to the camera manager; an exception is logged rather than thrown, and
            // returning true consumes each event of the gesture.
            processingView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        cameraManager.handleTouch(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }
        updateRotation();
    }

    /**
     * Field initialisers run at construction, so this exists before onCreate registers it. Each
     * reading is rounded, and views are turned only when the summed angle changes, so a tilt that
     * rounds to the same quarter turn does nothing.
     */
    private CameraApplication.OrientationCallback orientationListener = new CameraApplication.OrientationCallback() {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                } 

                deviceRotation = roundRotation(orientation);
                int newDisplayRotation = (deviceRotation + DegreeHelper.getDisplayRotation(CameraActivity.this));
                if (displayRotation != newDisplayRotation) {
                    displayRotation = newDisplayRotation;
                    rotateViews(displayRotation);
                }
            }
        };

    /**
     * Applies the last known orientation at startup, the buttons without animation. It runs even
     * when the camera failed, and it depends on the buttons and thumbnails already being made.
     */
    private void updateRotation() {
        int orientation = ((CameraApplication)getApplication()).getLastOrientation();
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }

        deviceRotation = roundRotation(orientation);
        int newDisplayRotation = (deviceRotation + DegreeHelper.getDisplayRotation(this));
        if (displayRotation != newDisplayRotation) {
            displayRotation = newDisplayRotation;
            captureButton.setDegreeInstant(displayRotation);
            flashButton.setDegreeInstant(displayRotation);
            recordButton.setDegreeInstant(displayRotation);
            // the buttons are already turned; this sets the EXIF orientation and the thumbnails
            rotateViews(displayRotation);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            savePhoto();
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            savePhoto();
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return false;
        }
        return true;    
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraManager != null) {
            cameraManager.onPause();
        }
        if (recording) {
            stopRecording();
        }
    }

    /**
     * The pipeline is made before the camera, so it exists even when opening failed; any failure
     * here closes the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
        if (cameraManager != null) {
            cameraManager.onResume();
        }
        pipeline.startRendering();
        processingView.requestRender();        
        } catch (Throwable t) {
            finish();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        playSounds = preferences.getBoolean("play_sounds", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((CameraApplication) getApplication()).removeOrientationCallback(orientationListener);
    }

    /**
     * Each time focus returns, the full-screen flags hiding the status and navigation bars are set
     * again and rendering restarts.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            pipeline.startRendering();
            processingView.requestRender();            
        }
    }
    
    private float getScreenWidth() {
        Display display = ((WindowManager)processingView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point pt = new Point();
        display.getSize(pt);
        return pt.x;
    }
    
    /**
     * Each call takes a new path and asks the saver for the next frame with the current EXIF
     * orientation; it needs imageSaver, which exists only when the camera opened.
     */
    public void savePhoto() {
        String imagePath = MediaStorage.newImagePath();
        imageSaver.saveNextFrame(imagePath, exifOrientation, true);
        lastSavedPath = imagePath;
        Toast.makeText(this, "Saved to media Gallery, file:" + imagePath, Toast.LENGTH_SHORT).show();
        if (playSounds) {
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(this, R.raw.click);
            mediaPlayer.start();
        }
    }

    /**
     * Sets the flag, opens a session on outputPath and builds the encoders; recording itself
     * begins later in onEncoderAttached.
     */
    public void startRecording() {
        recording = true;
        videoEncoder = null;
        audioRecorder = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean highResolution = preferences.getBoolean("hd_video", false);
        try {
            recordingSession = new RecordingSession(outputPath);
            // the recorders report back through onEncoderAttached
            if (deviceRotation != 0 && deviceRotation != 180) {
                // At 90 or 270 the preview width goes first; at 0 or 180 the two are swapped, so a
                // preview 1280 wide and 720 high is given as 720, 1280.
                new VideoEncoder(recordingSession, this, cameraManager.getPreviewWidth(), cameraManager.getPreviewHeight(), this);
            } else {
                new VideoEncoder(recordingSession, this, cameraManager.getPreviewHeight(), cameraManager.getPreviewWidth(), this);
            }
            if (audioEnabled) {
                new MicrophoneEncoder(recordingSession, this);
            }
            recordingSession.prepare();
        } catch (IOException e) {
            // nothing records: stopping resets the button and reports the file as not saved
            e.printStackTrace();
            stopRecording();
        }
    }
    
    /**
     * Ends a recording, returns the button to its idle image and checks the file; it also runs
     * with no session, as after a failed start.
     */
    public void stopRecording() {
        recording = false;
        Log.e("asking", "stopRecording");

        outputSink.reset();
        if (recordingSession != null) {
            recordingSession.stopRecording();
        }

        // wait until the session has finished
        while (recordingSession != null && recordingSession.isStarted()) {
            try {
                // Sleeps on the calling thread in 100 ms steps; the file is probed just below, so
                // the session has to be finished first.
                Thread.sleep(100);
            } catch (InterruptedException ignore) {
                ignore.printStackTrace();
            }
        }

        recordingSession = null;
        recordButton.setImageResource(R.drawable.ic_btn_video);
        if (playSounds) {
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(this, R.raw.end_record);
            mediaPlayer.start();
        }

        int videoWidth = 0;
        try {
            Log.e("MediaMetadataRetriever", "");
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(outputPath);
            String widthStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            metaRetriever.release();
            videoWidth = Integer.parseInt(widthStr);
        } catch (Exception e) {
            // Any failure, such as a missing file or no width value for parseInt, shows an error
            // and deletes the file.
            showToast("Problem saving file", Toast.LENGTH_LONG);
            new File(outputPath).delete();
        }

        if (videoWidth > 0) {
            MediaScannerConnection.scanFile(this, new String[] {outputPath}, null, null);
            Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
            intent.putExtra("path", outputPath);
            startActivity(intent);
        }
    }

    /**
     * Shares a file through a chooser; type and subject come from the ending, jpg as an image and
     * anything else as mp4 video, and any failure shows a generic toast.
     */
    private void shareFile(String file) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file));
            if (file.endsWith("jpg")) {
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_SUBJECT, "A photo");
            } else {
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_SUBJECT, "A video");
            }
            intent.putExtra(Intent.EXTRA_TEXT, "Made by\n https://play.google.com/store/apps/details?id=com.example.cameraapp");
            startActivity(Intent.createChooser(intent, "share"));
        } catch (Exception e) {
            Toast.makeText(this, "An Unexpected error occured", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the capture button with animation and the other two at once, picks the EXIF value for
     * photos and turns every filter thumbnail to match.
     */
    private void rotateViews(int rotation) {
        captureButton.setDegree(rotation);
        flashButton.setDegreeInstant(displayRotation);
        recordButton.setDegreeInstant(displayRotation);
        // 90 gives thumbnails +90 and ROTATE_90, 270 gives -90 and ROTATE_270, 180 gives 180;
        // every other value leaves them at 0 with ORIENTATION_NORMAL.
        int imgRotation = 0;
        if (rotation == 90) {
            imgRotation = 90;
            exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
        } else if (rotation == 270) {
            imgRotation = -90;
            exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
            
        } else if (rotation == 180) {
            imgRotation = 180;
            exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
        } else {
            exifOrientation = ExifInterface.ORIENTATION_NORMAL;
        }

        // Each child of filterList must hold a RotateImageView under the id image_view.
        for (int i = 0; i < filterList.getChildCount(); i++) {
            RotateImageView thumbnail = (RotateImageView)filterList.getChildAt(i).findViewById(R.id.image_view);
            thumbnail.setDegree(imgRotation);
        }
    }

    /**
     * Rounds to the nearest quarter turn, with ties going up and 360 folding to 0: 44 gives 0, 45
     * gives 90, 314 gives 270 and 315 gives 0.
     */
    public static int roundRotation(int rotation) {
        return (rotation + 45) / 90 * 90 % 360;
    }

    /**
     * Swaps the filter between the camera and both outputs while rendering is paused, so no frame
     * passes through a half-made graph.
     */
    @Override
    public void onFilterSelected(FilterBase filterSource) {
        this.filterSource = filterSource;
        pipeline.pauseRendering();
        if (currentFilter == null) {
            cameraManager.removeTarget(outputSink);
        } else {
            // The old filter is unlinked on both sides and handed to the pipeline to destroy.
            cameraManager.removeTarget(currentFilter);
            currentFilter.removeTarget(outputSink);
            currentFilter.removeTarget(imageSaver);
            pipeline.addFilterToDestroy(currentFilter);
        }
        // The source makes a fresh filter, wired to the outputs before the camera is attached to
        // it.
        currentFilter = this.filterSource.createFilter(this);
        currentFilter.addTarget(outputSink);
        currentFilter.addTarget(imageSaver);

        // for flash filter, force flash
        if (currentFilter.getValue(ShaderKeys.warpName) > 0 && !flashOn) {
            flashOn = true;
            cameraManager.toggleTorch();
        }

        cameraManager.addTarget(currentFilter);
        pipeline.startRendering();
    }

    /**
     * Each recorder reports here once ready. The video encoder gets the current device angle and
     * is handed to the view; the session starts, and the sink gets the encoder, only when every
     * needed recorder is present, both of them with audio on.
     */
    @Override
    public void onEncoderAttached(Recorder recorder) {
        if (recorder instanceof VideoEncoder) {
            videoEncoder = (VideoEncoder) recorder;
            videoEncoder.setOrientation(deviceRotation);
            processingView.setVideoEncoder(videoEncoder, -1);
        } else {
            audioRecorder = (MicrophoneEncoder) recorder;
        }

        boolean started;
        if (audioEnabled) {
            started = videoEncoder != null && audioRecorder != null;
        } else {
            started = videoEncoder != null;
        }
        if (started) {
            recordingSession.startRecording();
            outputSink.setEncoder(videoEncoder);
        }
    }

    @Override
    public void onEncoderStopped(Recorder recorder) {
        Log.e("Stopped", recorder.getClass().getName());
    }

    /**
     * Note the order, height first. Layout is changed on the UI thread, as Android views require.
     */
    @Override
    public void onPreviewSizeChanged(final float previewHeight, final float previewWidth) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Display display = ((WindowManager)processingView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point pt = new Point();
                display.getSize(pt);
                float w = pt.x;
                ViewGroup.LayoutParams prms = processingView.getLayoutParams();
                prms.width = (int)w;
                // The view fills the screen width and keeps the preview's aspect: a preview 1280
                // high and 720 wide on a 1080 wide screen gets 1280 × 1080 / 720 = 1920.
                prms.height = (int)(previewHeight * (w / previewWidth));
                processingView.setLayoutParams(prms);
            }
        });
    }

    private void showToast(String text, int duration) {
        Toast toast = Toast.makeText( getApplicationContext(), text, duration);
        toast.setGravity(Gravity.TOP, 0,  0);
        toast.show();
    }
}
