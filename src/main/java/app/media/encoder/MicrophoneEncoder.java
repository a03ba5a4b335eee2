/*
 * Captures mono 16-bit PCM from the microphone at 44.1 kHz and encodes it to AAC on the Recorder
 * thread. prepare configures and starts the codec, then tells the listener. run reads chunks from
 * AudioRecord and queues each into a codec input buffer stamped with System.nanoTime in
 * microseconds, draining output without waiting, until requestStop is set. It then hands over to
 * Recorder.run, which calls stopInput and drains what is left. prepare must run before run, since
 * run uses encoder.
 */
package app.media.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the microphone to AAC.
 */
public class MicrophoneEncoder extends Recorder {

    /**
     * Used for both the codec format and AudioRecord, so the two always agree.
     */
    private static final int SAMPLE_RATE = 44100;

    /**
     * Bytes per read: at 16-bit mono that is 1024 samples, about 23 ms at 44100 Hz.
     */
    private static final int READ_SIZE = 2048;

    public MicrophoneEncoder(RecordingSession session, Recorder.RecorderListener listener) {
        super(session, listener);
    }

    @Override
    protected void prepare() throws IOException {

        // Per-recording state read by drain is reset, so no track index from an earlier run is
        // reused.
        trackIndex = -1;
        isEos = false;
        trackAdded = false;

        final MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);

        encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
        // No surface and no crypto are given, so input arrives through byte buffers, as run
        // supplies it.
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();

        // Listener errors are logged and do not make prepare fail.
        if (listener != null) {
            try {
                listener.onEncoderAttached(this);
            } catch (Exception e) {
                Log.e("MicrophoneEncoder", "prepare:", e);
            }
        }
    }

    @Override
    public void run() {
        try {
            // The recorder buffer holds at least four reads (8192 bytes), or the device minimum if
            // that is larger, so audio can pile up while the loop waits on the codec.
            final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), READ_SIZE * 4);
            final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            final ByteBuffer buf = ByteBuffer.allocateDirect(READ_SIZE);
            audioRecord.startRecording();
            while (!requestStop) {
                buf.clear();
                // Returns the byte count, or a negative error code; zero and errors queue nothing.
                final int size = audioRecord.read(buf, READ_SIZE);
                if (size > 0) {
                    // Waits up to 10 ms for an input buffer; if none is free, this chunk of audio
                    // is dropped.
                    final int index = encoder.dequeueInputBuffer(10000);
                    if (index >= 0) {
                        final ByteBuffer input = encoder.getInputBuffers()[index];
                        input.clear();
                        // read(ByteBuffer) leaves the position at 0, so limiting to size makes put
                        // copy exactly the bytes read.
                        buf.limit(size);
                        input.put(buf);
                        // same clock as the video frames' presentation times
                        encoder.queueInputBuffer(index, 0, size, System.nanoTime() / 1000, 0);
                    }
                }
                // read() already waits for the microphone, so the drain must not
                drain(0);
            }
            // The microphone is stopped and released before super.run finishes the codec.
            audioRecord.stop();
            audioRecord.release();
        } catch (Exception e) {
            // After an error the code still falls through to super.run, so the codec is ended and
            // the session counts this recorder as stopped.
            Log.e("MicrophoneEncoder", "run:", e);
        }
        // ends input, drains to end of stream and releases
        super.run();
    }

    @Override
    protected void stopInput() {
        // If no input buffer frees up within 10 ms, no end-of-stream flag is queued. isEos is
        // still set, so drain stops after its run of empty polls instead of waiting for the flag.
        final int index = encoder.dequeueInputBuffer(10000);
        if (index >= 0) {
            encoder.queueInputBuffer(index, 0, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        isEos = true;
    }
}
