package app.media.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Muxes the tracks of its recorders into one file. The muxer starts once every recorder has
 * called start and stops once every recorder has stopped.
 */
public class RecordingSession {

    private final MediaMuxer muxer;

    /**
     * Filled by the Recorder constructors; its size is the count that start and stopped wait for.
     */
    private final ArrayList<Recorder> recorders = new ArrayList<>();

    /**
     * Each recorder calls start once, on its first output format change.
     */
    private int startCount;

    private int stopCount;

    private volatile boolean isStarted;

    public RecordingSession(String path) throws IOException {
        // The container comes from the static Recorder setting at construction.
        muxer = new MediaMuxer(path, Recorder.outputConfig);
    }

    void addRecorder(Recorder recorder) {
        recorders.add(recorder);
    }

    public void prepare() throws IOException {
        for (Recorder recorder : recorders) {
            recorder.prepare();
        }
    }

    public void startRecording() {
        for (Recorder recorder : recorders) {
            recorder.startRecording();
        }
    }

    public synchronized void stopRecording() {
        for (Recorder recorder : recorders) {
            recorder.stopRecording();
        }
        // wakes recorders still waiting for the muxer to start
        notifyAll();
    }

    public boolean isStarted() {
        return isStarted;
    }

    /**
     * A recorder is ready; true once all are and the muxer has started.
     */
    public synchronized boolean start() {
        // The last recorder to arrive starts the muxer; with two recorders the first call returns
        // false and that recorder waits.
        if (++startCount == recorders.size()) {
            muxer.start();
            isStarted = true;
            notifyAll();
        }
        return isStarted;
    }

    public boolean canAddTrack() {
        return !isStarted;
    }

    public synchronized int addTrack(MediaFormat format, EncodedOutput output) {
        // Recorder threads call this concurrently, so muxer access is serialised.
        return muxer.addTrack(format);
    }

    public synchronized void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Samples that arrive before the muxer starts are dropped.
        if (isStarted) {
            muxer.writeSampleData(trackIndex, data, info);
        }
    }

    synchronized void stopped(Recorder recorder) {
        // Only the last recorder to stop finishes the file.
        if (++stopCount < recorders.size()) {
            return;
        }
        // stop is called only on a started muxer; release runs either way.
        if (isStarted) {
            try {
                muxer.stop();
            } catch (Exception e) {
                Log.e("RecordingSession", "stop:", e);
            }
        }
        muxer.release();
        // only now, as callers read the file once this is false
        isStarted = false;
    }
}
