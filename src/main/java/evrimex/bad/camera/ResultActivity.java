/*
 * Plays the video file named in the "path" extra, with standard playback controls, starting as
 * soon as the activity is created.
 */
package evrimex.bad.camera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the saved video given in the "path" extra.
 */
public class ResultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        // The controller adds play, pause and seek controls bound to this view.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }
}
