/*
 * Exercises the recording classes against Robolectric shadows in place of the microphone, the
 * codecs, the extractor and the codec list. A RecordingSession is built on an output file,
 * encoders register with it, and prepare() reports each encoder that got a codec to the listener
 * before startRecording/stopRecording drive the muxer. The shared listener logs attached and
 * stopped recorders in call order, so tests compare those lists with the encoders they built.
 * Codecs exist only where a test registers them, which lets the last test check what happens with
 * none suitable.
 */
package app.media.encoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.media.MediaFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import project.android.imageprocessing.ImageFilter;

@RunWith(RobolectricTestRunner.class)
// the recorders need no part of the app's own Application
public class RecordingTest {

    /**
     * Recorders in the order the listener heard of them; they are compared with Arrays.asList of
     * the encoders built.
     */
    private final List<Recorder> attached = new ArrayList<>();
    private final List<Recorder> stopped = new ArrayList<>();
    /**
     * The callbacks are synchronized so that adds made from different threads do not interleave.
     */
    private final Recorder.RecorderListener listener = new Recorder.RecorderListener() {
        @Override
        public synchronized void onEncoderAttached(Recorder r) {
            attached.add(r);
        }

        @Override
        public synchronized void onEncoderStopped(Recorder r) {
            stopped.add(r);
        }
    };
    /**
     * Recording target in the app cache directory, shared by every test through setUp.
     */
    private File out;

    @Before
    public void setUp() {
        out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.mp4");
        // the microphone gives bytes 1, a read every 10 ms as a blocking read would
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                for (int i = 0; i < size; i++) {
                    buffer.put((byte) 1);
                }
                return size;
            }
        });
    }

    /**
     * Registers an encoder's codec info under a name, a MIME type and color formats, which is what
     * the codec search in VideoEncoder is tested against.
     */
    private static void addCodec(String name, String mime, int... colorFormats) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(true).setColorFormats(colorFormats).build()).build());
    }

    private static void addAacEncoder() {
        // the "AAC" codec turns each byte 1 into 2
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096,
                (in, o) -> { while (in.hasRemaining()) o.put((byte) (in.get() * 2)); }));
        addCodec("aac.encoder", "audio/mp4a-latm");
    }

    /**
     * Polls every 10 ms for up to 5 s, then asserts once more, so a condition that never holds
     * fails the test instead of hanging it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void microphoneIsRecordedThroughTheCodecIntoTheFile() throws Exception {
        addAacEncoder();
        RecordingSession session = new RecordingSession(out.getPath());
        MicrophoneEncoder mic = new MicrophoneEncoder(session, listener);
        session.prepare();
        assertEquals(Arrays.asList(mic), attached);

        session.startRecording();
        await(session::isStarted);
        // Waiting for more than 4096 bytes means more than one full codec buffer has reached the
        // file.
        await(() -> out.length() > 4096);
        session.stopRecording();
        await(() -> !session.isStarted());

        assertTrue(mic.isEos);
        assertEquals(Arrays.asList(mic), stopped);
        byte[] data = Files.readAllBytes(out.toPath());
        byte[] encoded = new byte[data.length];
        Arrays.fill(encoded, (byte) 2);
        // The whole file must be doubled microphone bytes and nothing else.
        assertArrayEquals(encoded, data);
    }

    @Test
    public void audioEncoderCopiesTheFilesAudioUntilItsTrackEnds() throws Exception {
        String source = new File(out.getParent(), "source.mp4").getPath();
        // A three-byte audio track stands in for the source file's content.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[] {5, 6, 7});
        // the screen that records is the encoder's listener and its Context
        class Screen extends ContextWrapper implements Recorder.RecorderListener {
            Screen() {
                super(RuntimeEnvironment.getApplication());
            }

            public void onEncoderAttached(Recorder r) {
                listener.onEncoderAttached(r);
            }

            public void onEncoderStopped(Recorder r) {
            }
        }
        RecordingSession session = new RecordingSession(out.getPath());
        AudioEncoder audio = new AudioEncoder(session, source, new Screen());
        session.prepare();
        assertEquals(Arrays.asList(audio), attached);

        session.startRecording();
        await(() -> audio.isEos);
        // The three source bytes are expected in the file once the encoder reaches end of stream.
        assertEquals(3, out.length());
        session.stopRecording();
        await(() -> !session.isStarted());
    }

    @Test
    public void muxerWaitsForEveryTrackAndStopsCleanly() throws Exception {
        addAacEncoder();
        addCodec("avc.encoder", "video/avc", 21, 2130708361);
        RecordingSession session = new RecordingSession(out.getPath());
        VideoEncoder video = new VideoEncoder(session, listener, 640, 480, RuntimeEnvironment.getApplication());
        MicrophoneEncoder mic = new MicrophoneEncoder(session, listener);
        session.prepare();
        assertEquals(Arrays.asList(video, mic), attached);

        // Starting only the microphone adds its track, yet the session waits for the video.
        mic.startRecording();
        await(() -> mic.trackAdded);
        // only the video's start can start the muxer, and it has not run
        assertFalse(session.isStarted());

        // the renderer draws upright before the first orientation reading, then turned
        ImageFilter filter = new ImageFilter();
        filter.rotation = 2;
        // Orientation -1, with no reading yet, gives rotation 0 even though the filter held 2.
        video.setOrientation(-1);
        assertTrue(video.prepareInput(filter));
        assertEquals(0, filter.rotation);
        video.setOrientation(270);
        assertTrue(video.prepareInput(filter));
        // 270 degrees become rotation 3, i.e. three quarter turns.
        assertEquals(3, filter.rotation);
        await(session::isStarted);
        assertTrue(video.trackAdded);

        session.stopRecording();
        await(() -> !session.isStarted());
        // Both the video encoder and the microphone must report stopping.
        assertEquals(2, stopped.size());
        assertTrue(out.length() > 0);
    }

    @Test
    public void videoEncoderSnapsSizesAndNeedsASuitableCodec() throws Exception {
        // excluded by name, and one without the surface color format
        addCodec("OMX.Exynos.avc", "video/avc", 2130708361);
        addCodec("avc.encoder", "video/avc", 21);
        RecordingSession session = new RecordingSession(out.getPath());
        // Each row is requested width and height, then the expected snapped size: 4:3 and 16:9
        // sizes are scaled so their short side is 720, e.g. 640x480 by 1.5 to 960x720 and
        // 1920x1080 by two thirds to 1280x720, while 500x500 stays as it is.
        int[][] sizes = {{640, 480, 960, 720}, {480, 640, 720, 960}, {1920, 1080, 1280, 720},
                {1080, 1920, 720, 1280}, {500, 500, 500, 500}};
        List<VideoEncoder> encoders = new ArrayList<>();
        for (int[] size : sizes) {
            VideoEncoder encoder = new VideoEncoder(session, listener, size[0], size[1], RuntimeEnvironment.getApplication());
            assertEquals(size[2], encoder.getWidth());
            assertEquals(size[3], encoder.getHeight());
            encoders.add(encoder);
        }
        session.prepare();
        for (VideoEncoder encoder : encoders) {
            // Neither registered codec is accepted, so no encoder gets one.
            assertNull(encoder.encoder);
        }
        assertTrue(attached.isEmpty());
        // recorders with no codec count as stopped at once
        session.stopRecording();
        assertFalse(session.isStarted());
        // None of them is reported through onEncoderStopped.
        assertTrue(stopped.isEmpty());
    }
}
