package app.media.encoder;

import android.media.MediaCodec;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Base of the encoders: its thread drains the codec's output into the session until stopped.
 */
public abstract class Recorder implements Runnable {

    /**
     * The container the session writes.
     */
    protected static int outputConfig = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;

    /**
     * This encoder's muxer track; it is set when the codec reports its output format.
     */
    protected int trackIndex;

    /**
     * Once this is set, an empty poll no longer ends drain at once.
     */
    protected volatile boolean isEos;

    protected volatile boolean trackAdded;

    protected MediaCodec encoder;

    protected RecorderListener listener;

    protected WeakReference<RecordingSession> sessionRef;

    protected volatile boolean isCapturing;

    protected volatile boolean requestStop;

    protected Thread thread;

    protected EncodedOutput encodedOutput;

    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public interface RecorderListener {
        void onEncoderAttached(Recorder r);

        void onEncoderStopped(Recorder r);
    }

    public Recorder(RecordingSession session, RecorderListener listener) {
        this.listener = listener;
        // The session must outlive the recorder, since stopRecording and release call get()
        // without a null check.
        sessionRef = new WeakReference<>(session);
        // Registering here makes this recorder count toward the session's start and stop totals.
        session.addRecorder(this);
    }

    protected abstract void prepare() throws IOException;

    protected abstract void stopInput();

    /**
     * Starts the thread once; called by the session and again by VideoEncoder.prepareInput.
     * False once a stop was requested.
     */
    protected synchronized boolean startRecording() {
        if (requestStop) {
            return false;
        }
        isCapturing = true;
        startThread();
        return true;
    }

    void stopRecording() {
        isCapturing = false;
        // The thread sees this and leaves its drain loop for the final drain.
        requestStop = true;
        // without a codec there is nothing to drain
        if (encoder == null) {
            sessionRef.get().stopped(this);
        }
    }

    protected void startThread() {
        // Only the first call creates a thread.
        if (thread == null) {
            thread = new Thread(this, getClass().getSimpleName());
            thread.start();
        }
    }

    @Override
    public void run() {
        try {
            // Each pass waits up to 10 ms for output, so the loop does not spin.
            while (!requestStop) {
                drain(10000);
            }
            // Input is ended before the last drain, so the codec can flush what it still holds.
            stopInput();
            drain(10000);
        } catch (Exception e) {
            Log.e("Recorder", "run:", e);
        }
        // Reached after an exception too, so the session still gets its stopped call.
        release();
    }

    /**
     * Writes what the codec has put out into the session. Before stopInput it returns when
     * nothing is ready; after it, at end of stream, or after a few empty polls since a codec may
     * never send one.
     */
    protected void drain(long timeoutUs) {
        final RecordingSession session = sessionRef.get();
        // Counts empty polls after end of stream; the eleventh ends the drain, about 110 ms at a
        // 10 ms timeout.
        int emptyPolls = 0;
        while (true) {
            int index = encoder.dequeueOutputBuffer(bufferInfo, timeoutUs);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!isEos || ++emptyPolls > 10) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Each codec adds its track here, before the muxer starts.
                trackIndex = session.addTrack(encoder.getOutputFormat(), encodedOutput);
                trackAdded = true;
                // Waits until every recorder has added its track, polling every 30 ms; a stop
                // request also ends the wait.
                if (!session.start()) {
                    synchronized (session) {
                        while (!session.isStarted() && !requestStop) {
                            try {
                                session.wait(30);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffers()[index];
                // the codec config is in the format the track was added with
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size != 0) {
                    session.writeSampleData(trackIndex, data, bufferInfo);
                }
                // Every dequeued buffer goes back to the codec, written or not, or the codec runs
                // out of output buffers.
                encoder.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * The session is told last, after the codec is freed and the listener notified.
     */
    protected void release() {
        releaseEncoder();
        if (listener != null) {
            try {
                listener.onEncoderStopped(this);
            } catch (Exception e) {
                Log.e("Recorder", "release:", e);
            }
        }
        sessionRef.get().stopped(this);
    }

    protected void releaseEncoder() {
        try {
            // stop can throw IllegalStateException outside the executing state; release runs
            // regardless.
            encoder.stop();
        } catch (Exception e) {
            Log.e("Recorder", "releaseEncoder:", e);
        }
        encoder.release();
    }
}
