/*
 * Inflates the player layout, attaches a controller to its VideoView, points the view at the local
 * file from the intent and starts playback, in that order.
 */
package com.brinovik.lesson.player;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.MixpanelActivity;

import java.io.File;

/**
 * Plays a downloaded lesson video (extra "video_path", a local file) with the standard controls.
 */
public class VideoPlayerActivity extends MixpanelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_activity_video_player);
        VideoView videoView = findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        // Anchoring to the VideoView makes the controls appear over the video itself.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // The extra must be set, because new File(null) throws NullPointerException.
        videoView.setVideoURI(Uri.fromFile(new File(getIntent().getStringExtra("video_path"))));
        // This may be called before preparation finishes; VideoView records the request and plays
        // once the media is prepared.
        videoView.start();
    }
}
