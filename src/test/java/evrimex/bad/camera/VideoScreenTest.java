/*
 * Robolectric tests cover VideoActivity, which plays the video in its "uri" extra through a
 * filter, records the filtered output, merges in the source's audio and hands the file to
 * ResultActivity. setUp builds the fake device: every media player reports 2000 ms at 64x48, and
 * one video/avc encoder is listed. open registers metadata and a middle frame for the source path
 * and keeps the activity controller in screen. draw and strip call the renderers as the GL thread
 * would. mp4 and track use mp4parser to write real MP4 files for the merge test.
 */
package evrimex.bad.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.media.VideoTexture;
import app.media.encoder.VideoEncoder;
import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.CgaColorFilter;
import project.android.imageprocessing.filter.PassThroughFilter;

@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {
    /**
     * Every test opens this same cache-dir path; only the merge test writes a real file to it.
     */
    private final File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.mp4");
    /**
     * The controller is overwritten by each open call, and the last test uses it to pause, stop
     * and destroy the activity it opened last.
     */
    private org.robolectric.android.controller.ActivityController<VideoActivity> screen;

    @Before
    public void setUp() {
        // the device: a 64x48 video of 2 s, the sounds, an AVC encoder
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Each new player's shadow gets width 64 and height 48, which the activity reads as the
        // video size.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 64);
            ReflectionHelpers.setField(shadow, "videoHeight", 48);
        });
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "video/avc");
        // The codec list holds one encoder, named avc.encoder, for video/avc with the single given
        // color format.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setColorFormats(new int[] {2130708361}).build()).build());
    }

    /**
     * rotation is the metadata rotation string, "0" or "90" in these tests.
     */
    private VideoActivity open(String rotation) {
        String path = source.getPath();
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation);
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // ThumbnailUtils asks for the frame in the middle
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("uri", Uri.fromFile(source));
        // setup runs create, start and resume, so the activity has already loaded the player when
        // open returns.
        screen = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        return screen.get();
    }

    /** The GL thread's part: the preview pipeline's first frame. */
    private static VideoTexture draw(VideoActivity activity) {
        FastImageProcessingPipeline pipeline = ReflectionHelpers.getField(activity, "pipeline");
        // Each call creates and sizes the surface again before drawing, so draw can be repeated to
        // push a newly chosen filter through.
        pipeline.onSurfaceCreated(null, null);
        pipeline.onSurfaceChanged(null, 320, 240);
        pipeline.onDrawFrame(null);
        return ReflectionHelpers.getField(activity, "videoTexture");
    }

    /** The GL thread's part for the strip, until every thumbnail is in. */
    private static LinearLayout strip(VideoActivity activity) {
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.filter_container);
        FastImageProcessingPipeline thumbnails = ReflectionHelpers.getField(activity.findViewById(R.id.dummy_processing_view), "mRenderer");
        // Like the photo screen, this draws at most 40 thumbnail frames and stops once 18 entries
        // exist.
        for (int frame = 0; frame < 40 && strip.getChildCount() < 18; frame++) {
            thumbnails.onDrawFrame(null);
        }
        return strip;
    }

    /** A real mp4: 1 s of video and, if asked, 2.5 s of audio. */
    private static void mp4(File file, boolean audio) throws IOException {
        Movie movie = new Movie();
        // With timescale 1000, the video is 5 samples of 200, or 1000 units (1 s). The audio below
        // is 10 samples of 250, or 2500 units (2.5 s).
        movie.addTrack(track("vide", 5, 200));
        if (audio) {
            movie.addTrack(track("soun", 10, 250));
        }
        FileOutputStream out = new FileOutputStream(file);
        new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        out.close();
    }

    private static Track track(String handler, int count, long duration) {
        TrackMetaData meta = new TrackMetaData();
        meta.setTimescale(1000);
        SampleDescriptionBox description = new SampleDescriptionBox();
        // The handler picks the sample entry: avc1 for "vide", mp4a otherwise.
        description.addBox(handler.equals("vide") ? new VisualSampleEntry("avc1") : new AudioSampleEntry("mp4a"));
        long[] durations = new long[count];
        List<Sample> samples = new ArrayList<>();
        for (int n = 0; n < count; n++) {
            durations[n] = duration;
            // Each sample holds one byte; only sample counts and durations matter to the builder
            // and to the checks.
            samples.add(new SampleImpl(ByteBuffer.wrap(new byte[] {1})));
        }
        return new AbstractTrack(handler) {
            public SampleDescriptionBox getSampleDescriptionBox() { return description; }
            public long[] getSampleDurations() { return durations; }
            public TrackMetaData getTrackMetaData() { return meta; }
            public String getHandler() { return handler; }
            public List<Sample> getSamples() { return samples; }
            public void close() { }
        };
    }

    private static Intent started(VideoActivity activity) {
        // Returns and removes the next started intent, or null if none is waiting.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void playsTheVideoThroughTheNormalFilterOrCloses() {
        VideoActivity activity = open("0");
        View preview = activity.findViewById(R.id.image_processing_view);
        int width = preview.getLayoutParams().width;
        // An unrotated 64x48 video keeps its aspect ratio, so a width of 320 gives a height of
        // 240.
        assertEquals(width * 48 / 64, preview.getLayoutParams().height);
        assertEquals(18, strip(activity).getChildCount());

        VideoTexture video = draw(activity);
        assertTrue(video.isPlaying());
        // With no filter chosen yet, the preview's filter stage is a PassThroughFilter.
        assertTrue(ReflectionHelpers.getField(activity, "filterStage") instanceof PassThroughFilter);

        // a video turned a quarter shows its stored height across
        preview = open("90").findViewById(R.id.image_processing_view);
        // Rotated by 90, width and height swap, and integer division applies: 320 * 64 / 48 gives
        // 426.
        assertEquals(width * 64 / 48, preview.getLayoutParams().height);

        // With no media info, loading fails, and the activity shows a toast and finishes.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
        activity = open("0");
        assertEquals("could not load video", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordsWhilePlayingUntilASecondPressOrTheEnd() throws Exception {
        VideoActivity activity = open("0");
        draw(activity);
        View record = activity.findViewById(R.id.record_button);

        record.performClick();
        // The first press sets tempPath, and the file must exist while recording.
        File temp = new File((String) ReflectionHelpers.getField(activity, "tempPath"));
        VideoEncoder encoder = ReflectionHelpers.getField(activity, "videoEncoder");
        // the player's 64x48 renders at 960x720
        assertEquals(960, encoder.getWidth());
        assertEquals(720, encoder.getHeight());
        assertTrue(temp.exists());
        // Back is refused while recording, with a toast.
        activity.onBackPressed();
        assertEquals("Stop recording first", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // stopped by a second press; no readable width: nothing is kept
        record.performClick();
        assertEquals("Problem saving file", ShadowToast.getTextOfLatestToast());
        assertFalse(temp.exists());
        assertNull(started(activity));

        // stopped at the video's end; the recording is the result
        record.performClick();
        String path = ReflectionHelpers.getField(activity, "tempPath");
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "960");
        // Advancing the main looper 3 s passes the 2 s video end, so recording stops without a
        // press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "recording"));
        Intent result = started(activity);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(path, result.getStringExtra("path"));
        activity.findViewById(R.id.view_button).performClick();
        assertEquals(Uri.parse("file://" + path), started(activity).getData());

        // storage that can't be written: nothing records, and the button says so
        File folder = new File(path).getParentFile();
        for (File file : folder.listFiles()) {
            file.delete();
        }
        assertTrue(folder.delete() && folder.createNewFile());
        record.performClick();
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "recording"));
        // The button's icon falls back to icon_video after the failed start.
        assertEquals(R.drawable.icon_video, shadowOf(((android.widget.ImageView) record).getDrawable()).getCreatedFromResId());
        assertEquals("Problem saving file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mergesTheSourcesAudioCutToTheRecordingsLength() throws Exception {
        // The source gets 1 s of video and 2.5 s of audio.
        mp4(source, true);
        VideoActivity activity = open("0");
        // This 1 s, audio-free file is set as tempPath, so the activity takes it as its recording.
        File temp = new File(source.getParent(), "temp.mp4");
        mp4(temp, false);
        ReflectionHelpers.setField(activity, "tempPath", temp.getPath());
        addMetadata(temp.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "960");

        // Calling onCompletion directly runs the end-of-video path without playing.
        activity.onCompletion(null);
        // MergeTask runs on a background thread
        Intent result = null;
        // The loop polls for up to 5 s of real time, idling the main looper every 10 ms so results
        // posted from the merge thread run. If the deadline passes, result stays null.
        for (long end = System.currentTimeMillis() + 5000; result == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            result = started(activity);
        }
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // The merge deletes the temp recording.
        assertFalse(temp.exists());
        List<Track> tracks = MovieCreator.build(result.getStringExtra("path")).getTracks();
        assertEquals("vide", tracks.get(0).getHandler());
        assertEquals(1000, tracks.get(0).getDuration());
        assertEquals("soun", tracks.get(1).getHandler());
        // The audio is cut from 2500 to 1000 units, the recording's length.
        assertEquals(1000, tracks.get(1).getDuration());

        // view and share act on the merged video
        activity.findViewById(R.id.view_button).performClick();
        assertEquals("video/*", started(activity).getType());
        activity.findViewById(R.id.share_button).performClick();
        // Share wraps the ACTION_SEND intent in another intent under EXTRA_INTENT.
        Intent send = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
    }

    @Test
    public void filterTapSettingsAndBack() {
        VideoActivity activity = open("0");
        VideoTexture video = draw(activity);
        // Taps the fourth strip entry, the CGA filter.
        strip(activity).getChildAt(3).findViewById(R.id.image_view).performClick();
        // Drawing again lets the pipeline take up the chosen filter; a non-zero inputTexture shows
        // that a frame reached it.
        draw(activity);
        BasicFilter filter = ReflectionHelpers.getField(activity, "filterStage");
        assertTrue(filter instanceof CgaColorFilter);
        assertTrue(filter.inputTexture != 0);

        View panel = activity.findViewById(R.id.filter_panel);
        View scroll = activity.findViewById(R.id.filter_scroll);
        // Settings toggles the panel: the first press shows it, the second hides it, and the third
        // opens it again for the back test.
        activity.findViewById(R.id.settings_button).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.settings_button).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.settings_button).performClick();
        // Back with the panel open closes only the panel and leaves the filter scroll visible.
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, scroll.getVisibility());
        // nothing to view or share yet
        activity.findViewById(R.id.view_button).performClick();
        activity.findViewById(R.id.share_button).performClick();
        // Before any recording, view and share start nothing.
        assertNull(started(activity));

        // A second back finishes the screen and releases the player.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(video.hasPlayer());

        // a closed screen's icons no longer turn with the device
        screen.pause().stop().destroy();
        // The application's orientation listener fires at 90 after destroy. The destroyed screen's
        // record button keeps currentDegree 0.
        CameraApplication.OrientationListener device = ReflectionHelpers.getField(activity.getApplication(), "orientationListener");
        device.onOrientationChanged(90);
        assertEquals(0, (int) ReflectionHelpers.<Integer>getField(activity.recordButton, "currentDegree"));
    }
}
