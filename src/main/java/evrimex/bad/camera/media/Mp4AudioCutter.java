/*
 * Builds a new mp4 from two inputs: each video track of the video file is copied whole, and each
 * sound track of the audio file is cut to the samples needed to cover the longest video track.
 * Both files are parsed with mp4parser, the chosen tracks go into one Movie, and the default
 * builder writes that Movie to the output path.
 */
package evrimex.bad.camera.media;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Joins the video track of one mp4 with the audio track of another, cut to the video's length.
 */
public class Mp4AudioCutter {

    public static void cutAudio(String audioSource, String videoSource, String out) throws IOException {
        Movie video = MovieCreator.build(videoSource);
        Movie audio = MovieCreator.build(audioSource);
        Movie result = new Movie();
        double videoSeconds = 0;
        for (Track track : video.getTracks()) {
            if (track.getHandler().equals("vide")) {
                result.addTrack(track);
                // Track length in timescale units over the timescale gives seconds, e.g. 90000
                // units at 30000 per second is 3.0 s; the maximum is kept when there are several
                // video tracks.
                videoSeconds = Math.max(videoSeconds, (double) track.getDuration() / track.getTrackMetaData().getTimescale());
            }
        }
        for (Track track : audio.getTracks()) {
            if (track.getHandler().equals("soun")) {
                // Samples are kept while they start before the video ends.
                long[] durations = track.getSampleDurations();
                long timescale = track.getTrackMetaData().getTimescale();
                long time = 0;
                int samples = 0;
                // A sample is taken while its start time is before the video's end, so the audio
                // can overrun by at most one sample. With 1024-unit samples at 44100 and 3.0 s of
                // video, time must reach 132300, which first happens at 130 * 1024 = 133120, so
                // 130 samples are kept. With no video track the limit is 0 and no sample is kept.
                while (samples < durations.length && (double) time / timescale < videoSeconds) {
                    time += durations[samples++];
                }
                // Keeps samples 0 up to, but not including, the counted one.
                result.addTrack(new CroppedTrack(track, 0, samples));
            }
        }
        Container container = new DefaultMp4Builder().build(result);
        FileOutputStream stream = new FileOutputStream(out);
        container.writeContainer(stream.getChannel());
        stream.close();
    }
}
