/*
 * Drives the camera screen end to end under Robolectric: two shadow cameras, shadow codecs and
 * reflection into private fields stand in for hardware, while clicks, keys, touches and
 * orientation readings go through the activity as a user would send them. Frames reach the filters
 * only through drawFrames, which plays the GL thread's part, so any check on saved files or the
 * filter chain follows a call to it. setUp gives each test a fresh activity; orientation arrives
 * through the listener held by the Application, which a new screen also reads.
 */
package evrimex.bad.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import app.media.CameraManager;
import evrimex.bad.output.EncoderOutput;
import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.filter.BasicFilter;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    private CameraActivity activity;

    @Before
    public void setUp() {
        // Two cameras, ids 0 and 1, so the switch button has another one to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // Any source handed to MediaPlayer gets empty media info, which the shadow needs before it
        // can prepare a source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    private CameraManager camera() {
        return ReflectionHelpers.getField(activity, "cameraManager");
    }

    private Camera.Parameters parameters() {
        // Parameters are fetched anew on each call, so they show what the camera holds now.
        return ((Camera) ReflectionHelpers.getField(camera(), "camera")).getParameters();
    }

    /** The GL thread's part: a camera frame arrives and both pipelines draw. */
    private void drawFrames(int frames) {
        FastImageProcessingPipeline preview = ReflectionHelpers.getField(activity, "pipeline");
        FastImageProcessingPipeline thumbnails = ReflectionHelpers.getField(activity.findViewById(R.id.secondhandimage), "mRenderer");
        // Sizes the preview surface once, at 320x470, before any frame is drawn.
        preview.onSurfaceChanged(null, 320, 470);
        for (int i = 0; i < frames; i++) {
            camera().onFrameAvailable(null);
            preview.onDrawFrame(null);
            thumbnails.onDrawFrame(null);
        }
        // Runs the work posted to the main thread while frames were drawn, such as toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void turnDevice(int orientation) {
        // Reads the Application's private listener so the test can send readings as the sensor
        // would.
        CameraApplication.OrientationListener listener = ReflectionHelpers.getField(activity.getApplication(), "orientationListener");
        listener.onOrientationChanged(orientation);
    }

    private static int createdFrom(View view) {
        // The resource id the ImageView's drawable was created from, read through its shadow.
        return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsPreviewSizedByTheCameraAndTheFilterStrip() {
        drawFrames(20);
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.filter_list);
        // Eighteen filters, from CHAPLIN first to HANGOVER last.
        assertEquals(18, strip.getChildCount());
        assertEquals("CHAPLIN", ((TextView) strip.getChildAt(0).findViewById(R.id.text_view)).getText().toString());
        assertEquals("HANGOVER", ((TextView) strip.getChildAt(17).findViewById(R.id.text_view)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.secondhandimage).getVisibility());

        // the 480-line size matched, so the preview is 640x480 and the view keeps its shape
        assertEquals(640, parameters().getPreviewSize().width);
        assertEquals(480, parameters().getPreviewSize().height);
        View preview = activity.findViewById(R.id.camera_view);
        // The view's height is its width times 640/480, e.g. a width of 300 gives 400.
        assertEquals(preview.getLayoutParams().width * 640 / 480, preview.getLayoutParams().height);
        // portrait: the camera's frames reach the filter a quarter turn round
        BasicFilter filter = ReflectionHelpers.getField(activity, "currentFilter");
        // Width and height are swapped against the 640x480 preview.
        assertEquals(480, filter.getWidth());
        assertEquals(640, filter.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void captureAndVolumeKeysSaveTheNextFrameWithItsOrientation() throws Exception {
        drawFrames(1);
        turnDevice(90);
        click(R.id.gotogallery);
        // The path is known at the click; the file is only expected once the next frame is drawn.
        String first = activity.lastSavedPath;
        drawFrames(1);
        assertTrue(first.matches(".*/bad camera/filter\\d+\\.jpg"));
        assertEquals("Saved to media Gallery, file:" + first, ShadowToast.getTextOfLatestToast());
        // The 90-degree turn before the capture is written as the EXIF orientation.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(first).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

        for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP}) {
            // SystemClock.sleep moves Robolectric's clock between captures before the new-path
            // check.
            SystemClock.sleep(5);
            // Volume keys capture like the button, and onKeyDown returns false for them.
            assertFalse(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertNotEquals(first, activity.lastSavedPath);
            first = activity.lastSavedPath;
            drawFrames(1);
            assertTrue(new File(first).length() > 0);
        }
    }

    @Test
    public void recordStartsAndStopsASessionAndKeepsOnlyReadableVideos() throws Exception {
        // The AAC codec copies input to output unchanged; the AVC codec offers a single color
        // format.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "video/avc");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setColorFormats(new int[] {2130708361}).build()).build());
        drawFrames(1);

        click(R.id.record);
        assertTrue(activity.recording);
        assertEquals(R.drawable.ic_btn_simple_stop, createdFrom(activity.findViewById(R.id.record)));
        assertTrue(activity.videoEncoder != null && activity.audioRecorder != null);
        // Stopped at once, this recording has no video-width metadata, and the test expects it
        // deleted with an error toast.
        String unreadable = activity.outputPath;
        click(R.id.record);
        assertFalse(activity.recording);
        assertEquals(R.drawable.ic_btn_video, createdFrom(activity.findViewById(R.id.record)));
        assertFalse(new File(unreadable).exists());
        assertEquals("Problem saving file", ShadowToast.getTextOfLatestToast());

        SystemClock.sleep(5);
        click(R.id.record);
        // Registering a video width for the new path makes this recording count as readable.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity.outputPath),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        click(R.id.record);
        Intent result = shadowOf(activity).getNextStartedActivity();
        // A readable video opens ResultActivity with its path and the file is kept.
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(activity.outputPath, result.getStringExtra("path"));
        assertTrue(new File(activity.outputPath).exists());

        // storage that can't be written: nothing records, and the button says so
        File folder = new File(activity.outputPath).getParentFile();
        for (File file : folder.listFiles()) {
            file.delete();
        }
        // The media folder is replaced by a plain file of the same name, so nothing can be written
        // in it.
        assertTrue(folder.delete() && folder.createNewFile());
        click(R.id.record);
        assertFalse(activity.recording);
        assertEquals(R.drawable.ic_btn_video, createdFrom(activity.findViewById(R.id.record)));
        assertEquals("Problem saving file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterTapSwapsTheFilterAndTheMenuAndBackFollowTheRules() {
        drawFrames(20);
        parameters();
        Camera.Parameters flashOff = parameters();
        // Flash starts off, so the torch check below shows the filter tap changed it.
        flashOff.setFlashMode("off");
        ((Camera) ReflectionHelpers.getField(camera(), "camera")).setParameters(flashOff);
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.filter_list);
        BasicFilter before = ReflectionHelpers.getField(activity, "currentFilter");

        // warp1 is a bulge filter: it swaps in and forces the torch on
        strip.getChildAt(11).findViewById(R.id.image_view).performClick();
        BasicFilter after = ReflectionHelpers.getField(activity, "currentFilter");
        assertNotEquals(before, after);
        assertEquals("warp1", activity.filterSource.getName());
        assertEquals("torch", parameters().getFlashMode());
        drawFrames(1);
        // After a frame the camera feeds the new filter, whose first target is the EncoderOutput.
        assertSame(after, ReflectionHelpers.<java.util.List<?>>getField(camera(), "targets").get(0));
        assertTrue(ReflectionHelpers.<java.util.List<?>>getField(after, "targets").get(0) instanceof EncoderOutput);
        // The replaced filter must no longer feed the image saver.
        assertFalse(ReflectionHelpers.<java.util.List<?>>getField(before, "targets").contains(activity.imageSaver));

        click(R.id.filtersButton);
        assertEquals(View.VISIBLE, activity.menuContainer.getVisibility());
        assertEquals(View.GONE, activity.filterScroll.getVisibility());
        // With the menu open, back closes the menu and keeps the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.menuContainer.getVisibility());
        assertFalse(activity.isFinishing());

        activity.recording = true;
        activity.onBackPressed();
        // While recording, back only shows a toast.
        assertEquals("Stop recording first", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.recording = false;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraButtonsAndTheLastFile() {
        drawFrames(1);
        click(R.id.switch_camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // a camera without flash: the flash button changes nothing
        Camera.Parameters flashOff = parameters();
        // Removing the flash mode makes the camera look flashless.
        flashOff.remove("flash-mode");
        ((Camera) ReflectionHelpers.getField(camera(), "camera")).setParameters(flashOff);
        click(R.id.flash);
        assertNull(parameters().getFlashMode());
        flashOff.setFlashMode("off");
        // Flash mode "off" plus zoom support up to 10 re-enable the flash button and allow pinch
        // zoom.
        flashOff.set("zoom-supported", "true");
        flashOff.set("max-zoom", "10");
        ((Camera) ReflectionHelpers.getField(camera(), "camera")).setParameters(flashOff);
        click(R.id.flash);
        assertEquals("torch", parameters().getFlashMode());
        click(R.id.flash);
        assertEquals("off", parameters().getFlashMode());

        View preview = activity.findViewById(R.id.camera_view);
        // A single touch lifted on the preview asks for autofocus.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(((ShadowCamera) Shadow.extract(ReflectionHelpers.getField(camera(), "camera"))).hasRequestedAutoFocus());
        MotionEvent.PointerCoords[] near = pinch(10);
        MotionEvent.PointerCoords[] far = pinch(100);
        preview.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, near));
        preview.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, far));
        // Spreading the fingers from 10 to 100 pixels raises zoom by one step.
        assertEquals(1, parameters().getZoom());

        // nothing saved yet: gallery and share start nothing
        click(R.id.gallery);
        click(R.id.share);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.lastSavedPath = "/x/filter1.jpg";
        click(R.id.gallery);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        activity.lastSavedPath = "/x/filter1.mp4";
        click(R.id.share);
        // Share wraps the SEND intent in a chooser, so the inner intent is read from EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        activity.recording = true;
        // While recording, gallery starts nothing even with a saved file.
        click(R.id.gallery);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Two pointers, one at the origin and one spread pixels to its right.
     */
    private static MotionEvent.PointerCoords[] pinch(float spread) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
        b.x = spread;
        return new MotionEvent.PointerCoords[] {a, b};
    }

    /**
     * A two-pointer event; the second pointer needs id 1, distinct from the first's 0.
     */
    private static MotionEvent twoFingers(int action, MotionEvent.PointerCoords[] coords) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void orientationTurnsButtonsThumbnailsAndExif() {
        drawFrames(20);
        // 265 degrees round to the 270 quarter turn.
        turnDevice(265);
        RotateImageView capture = activity.captureButton;
        assertEquals(270, (int) ReflectionHelpers.<Integer>getField(capture, "targetDegree"));
        // The capture button turns towards its target over time, while the flash and record
        // buttons already show 270.
        assertNotEquals(270, (int) ReflectionHelpers.<Integer>getField(capture, "currentDegree"));
        assertEquals(270, (int) ReflectionHelpers.<Integer>getField(activity.flashButton, "currentDegree"));
        assertEquals(270, (int) ReflectionHelpers.<Integer>getField(activity.recordButton, "currentDegree"));
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.filter_list);
        assertEquals(270, (int) ReflectionHelpers.<Integer>getField(strip.getChildAt(5).findViewById(R.id.image_view), "targetDegree"));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270, activity.exifOrientation);

        // A reading of -1 leaves the orientation and the buttons as they were.
        turnDevice(-1);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270, activity.exifOrientation);
        assertEquals(270, (int) ReflectionHelpers.<Integer>getField(activity.flashButton, "currentDegree"));
    }

    @Test
    public void aNewScreenTakesTheLastOrientationAndAClosedOneNoMore() {
        turnDevice(90);
        org.robolectric.android.controller.ActivityController<CameraActivity> second = Robolectric.buildActivity(CameraActivity.class).setup();
        // A screen opened later starts from the last reading, 90 degrees.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, second.get().exifOrientation);
        assertEquals(90, (int) ReflectionHelpers.<Integer>getField(second.get().flashButton, "currentDegree"));

        second.pause().stop().destroy();
        turnDevice(180);
        assertEquals(180, (int) ReflectionHelpers.<Integer>getField(activity.flashButton, "currentDegree"));
        // The destroyed screen keeps 90 while the open one follows 180.
        assertEquals(90, (int) ReflectionHelpers.<Integer>getField(second.get().flashButton, "currentDegree"));
    }

    @Test
    public void pickerButtonsOpenTheGalleryForPhotoOrVideo() {
        click(R.id.open_photo);
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), photo.getComponent().getClassName());
        // The "photo" extra tells the gallery whether to show photos or videos.
        assertTrue(photo.getBooleanExtra("photo", false));
        click(R.id.open_video);
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("photo", true));
    }

    @Test
    public void previewSizeChoice() {
        Camera camera = ReflectionHelpers.getField(camera(), "camera");
        java.util.List<Camera.Size> sizes = java.util.Arrays.asList(camera.new Size(640, 480), camera.new Size(800, 450),
                camera.new Size(1280, 720), camera.new Size(1000, 560), camera.new Size(320, 240));
        // tallest size under 720 lines with the view's ratio (height over width)
        assertEquals(560, size(sizes, 900, 1600).height);
        // otherwise the 480-line size closest to the ratio, and none without one
        assertEquals(640, size(sizes, 1000, 1000).width);
        // Without 640x480 there is no 480-line size, so nothing is found.
        assertNull(size(sizes.subList(1, 5), 1000, 1000));
    }

    /**
     * Calls the private findPreviewSize through reflection with a size list and the view's width
     * and height.
     */
    private Camera.Size size(java.util.List<Camera.Size> sizes, int width, int height) {
        return ReflectionHelpers.callInstanceMethod(camera(), "findPreviewSize",
                ReflectionHelpers.ClassParameter.from(java.util.List.class, sizes),
                ReflectionHelpers.ClassParameter.from(int.class, width), ReflectionHelpers.ClassParameter.from(int.class, height));
    }

    @Test
    public void rotationRoundsToQuarterTurns() {
        // Angles round to the nearest quarter turn: 44 to 0, 46 to 90, and 350 wraps round to 0.
        assertEquals(0, CameraActivity.roundRotation(44));
        assertEquals(90, CameraActivity.roundRotation(46));
        assertEquals(0, CameraActivity.roundRotation(350));
    }
}
