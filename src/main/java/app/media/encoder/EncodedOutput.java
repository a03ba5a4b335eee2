package app.media.encoder;

import android.media.MediaFormat;

/**
 * A codec's output format and the container it goes into.
 */
public class EncodedOutput {

    final MediaFormat format;

    final int config;

    /**
     * Both values are stored as given and are not checked.
     */
    public EncodedOutput(MediaFormat format, int config) {
        this.format = format;
        this.config = config;
    }
}
