package com.brinovik.ahaguru;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.brinovik.ahaguru.general.Common;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 *
 *  Class which displays the You tube video played by the user
 */

public class YouTubeVideo extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {


    private static final int RECOVERY_REQUEST = 1;
    private YouTubePlayerView youTubeView;
    private String videoid;
    private String youtubeKey;
    YouTubePlayer mPlayer = null;
    Intent intent;
    private boolean mAutoRotation = false;


    /**
     * Method to get the Youtube video id from the intent,set the view of the activity from the
     * layout
     * @see com.google.android.youtube.player.YouTubeBaseActivity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Common.putDebugLog("onCreate of YouTubeVideo");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        intent = getIntent();
        videoid = intent.getStringExtra("videoid");
        youtubeKey = intent.getStringExtra("youtubekey");
        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.initialize(youtubeKey, this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Common.putDebugLog("onresume in youtubevideo");
    }

    /**
     * @see YouTubePlayer.OnInitializedListener
     * @see YouTubePlayer.PlayerStateChangeListener
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {

        mPlayer = player;
        if (!wasRestored) {
            player.loadVideo(videoid);
            player.setShowFullscreenButton(false);
            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {
                    // Called when the player is loading a video
                    // At this point, it's not ready to accept commands affecting playback such as play() or pause()
                }

                @Override
                public void onLoaded(String s) {
                    // Called when a video is done loading.
                    // Playback methods such as play(), pause() or seekToMillis(int) may be called in this state.
                }

                @Override
                public void onAdStarted() {
                    // Called when playback of an advertisement starts.
                }

                @Override
                public void onVideoStarted() {
                    // Called when playback of the video starts.

                }

                @Override
                public void onVideoEnded() {
                    // Called when the video reaches its end.
                    finish();
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    // Called when an error occurs.
                }
            });

        }
    }


    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        Common.putDebugLog("onInitializationFailure of YouTubeVideo");
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            String errorMessage = errorReason.toString();
            Common.showToast(this, errorMessage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(youtubeKey, this);
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }


}
