/*
 * Plays the first audio track of a media file into a shared recording session at real-time pace.
 * prepare opens a MediaExtractor on the path, first directly and then through a file descriptor,
 * and keeps the format of the selected track. startThread then runs a worker that adds that format
 * as a muxer track and waits for the session to start. The worker then copies samples from the
 * extractor to the muxer until the track ends or capture stops, and releases the extractor when it
 * finishes.
 */
package app.media.encoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioEncoder extends MicrophoneEncoder {

    /**
     * Created and given a selected track by prepare, read by the worker thread, and released by
     * release.
     */
    private MediaExtractor extractor;

    /**
     * Format of the selected audio track. It stays null when no audio track could be opened, and
     * that changes what the worker does.
     */
    MediaFormat format = null;

    private String path;
    private class AudioThread extends Thread {

        @Override
        public void run() {

            final RecordingSession mx = sessionRef.get();

            // With no audio track, the session is still started and trackAdded is set. The thread
            // then releases the extractor and ends without writing any sample.
            if (format == null) {
                mx.start();
                trackAdded = true;
                release();
                return;
            }

            try {

                Log.e("AUDIO", path);

                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                if (isCapturing) {
                    // One 1 MiB buffer is reused for every sample that readSampleData fills.
                    final ByteBuffer buf = ByteBuffer.allocate(1024 * 1024);
                    // Polls every 30 ms until the session accepts a new track.
                    while(!mx.canAddTrack()){
                        try{
                            Thread.sleep(30);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    trackIndex = mx.addTrack(format, null);
                    trackAdded = true;
                    // If this call did not start the session, the thread waits on the session's
                    // monitor in 30 ms slices until it reports started.
                    if(!mx.start()){
                        synchronized(mx){
                            while(!mx.isStarted())
                                try{
                                    mx.wait(30);
                                }catch(final InterruptedException e){
                                }
                        }
                    }

                    // Wall-clock start in microseconds; sample times read from the file are offset
                    // from it.
                    final long startTime = System.nanoTime() / 1000;

                    while (isCapturing && !requestStop && !isEos) {

                        bufferInfo.offset = 100;
                        // If reading throws, the sample is skipped by advancing once and reading
                        // again. A second failure falls to the outer catch and ends the thread.
                        try {
                            bufferInfo.size = extractor.readSampleData(buf, 100);
                        }catch(Exception e){
                            extractor.advance();
                            bufferInfo.size = extractor.readSampleData(buf, 100);
                        }
                        // A negative size means the track has ended: nothing is written, and the
                        // end flag ends the loop.
                        if (bufferInfo.size < 0) {
                            bufferInfo.size = 0;
                            isEos = true;
                            continue;
                        }

                        // Example: a sample at 0.5 s into the file gets startTime + 500000 µs, so
                        // the wait below holds it until about half a second after the loop began.
                        bufferInfo.presentationTimeUs = startTime + extractor.getSampleTime();

                        // wait until the sample is due in real time
                        while(bufferInfo.presentationTimeUs > System.nanoTime() / 1000){
                            try{
                                Thread.sleep(5);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                        bufferInfo.flags = extractor.getSampleFlags();
                        // Each sample goes to the track index returned by addTrack, and the
                        // extractor then moves on for the next iteration.
                        mx.writeSampleData(trackIndex, buf, bufferInfo);
                        extractor.advance();
                    }
                }
            } catch (Exception e) {
                Log.e("MediaReadyAudioEncoder", "AudioThread#run", e);
            }
            // Reached after end of track, a stop request or any caught exception, so each of these
            // paths releases the extractor.
            release();
        }
    }

    public AudioEncoder(RecordingSession muxer, String path, Recorder.RecorderListener listener) {
        super(muxer, listener);
        this.path = path;
    }

    @Override
    protected void release() {
        // Releases only the extractor; the worker thread calls it when it ends.
        extractor.release();
    }

    @Override
    protected void startThread() {
        // Creates and starts the worker at most once; later calls do nothing while thread is set.
        if (thread == null) {
            thread = new AudioThread();
            thread.start();
        }
    }

    @Override
    protected void prepare() throws IOException {

        // Resets per-recording state before a track is looked up.
        trackIndex = -1;
        isEos = false;
        trackAdded = false;

        extractor = new MediaExtractor();

        // Exceptions here, including a null MIME string, are swallowed. The only sign of failure
        // is that format stays null.
        try {
            extractor.setDataSource(path);
            final int numTracks = extractor.getTrackCount();
            // find and select the first audio track in the file
            for (int i = 0; i < numTracks; i++) {
                final MediaFormat trackFormat = extractor.getTrackFormat(i);
                if (isAudioType(trackFormat.getString(MediaFormat.KEY_MIME))) {
                    extractor.selectTrack(i);
                    format = trackFormat;
                    break;
                }
            }
        } catch (Exception e) {
            System.out.println();
        }

        // retry through a file descriptor
        if (format == null) {

            // The first extractor is released and replaced, so the retry starts from a fresh
            // instance.
            extractor.release();
            extractor = new MediaExtractor();

            try {
                FileInputStream fin = new FileInputStream(new File(path));
                FileDescriptor fd = fin.getFD();
                // The descriptor covers the whole file, from offset 0 to its current length. The
                // stream is closed once the data source is set.
                extractor.setDataSource(fd, 0, new File(path).length());
                fin.close();
                final int numTracks = extractor.getTrackCount();
                // find and select the first audio track in the file
                for (int i = 0; i < numTracks; i++) {
                    final MediaFormat trackFormat = extractor.getTrackFormat(i);
                    if (isAudioType(trackFormat.getString(MediaFormat.KEY_MIME))) {
                        extractor.selectTrack(i);
                        format = trackFormat;
                        break;
                    }
                }
            } catch (Exception e) {
                System.out.println();
            }
        }


        // An exception from the listener is logged and does not fail prepare.
        if (listener != null) {
            try {
                listener.onEncoderAttached(this);
            } catch (Exception e) {
                Log.e("MediaReadyAudioEncoder", "prepare:", e);
            }
        }
    }

    private boolean isAudioType(String mime) {
        // Substring match, so any MIME type containing "audio" counts; a null MIME throws.
        return mime.contains("audio");
    }
}
