/*
 * Plays a list of YouTube clips in sequence. onCreate parses the frames and starts player setup.
 * onInitializationSuccess keeps the player and starts the first clip unless the player restored
 * itself. From then on, two paths move to the next clip: the checkEnd poll and the onVideoEnded
 * callback. Both call playNext, which advances the shared index current and finishes the screen
 * after the last frame. checkEnd is only posted once mPlayer is set, so it never runs against a
 * missing player.
 */
package com.brinovik.ahaguru;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.model.ContentElement;
import com.brinovik.ahaguru.model.VideoTimeFrame;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Plays the time frames of a content element (extra "content", ContentElement JSON) one after
 * another in the YouTube player: each clip from its start time to its end time (seconds; 0 plays to the video's end); the
 * screen closes after the last one.
 */
public class YouTubeVideoTimeFrame extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {

    /**
     * Request code for the recovery dialog; onActivityResult retries player initialization when a
     * result arrives with it.
     */
    private static final int RECOVERY_REQUEST = 1;
    private static final int POLL_MILLIS = 500;
    private YouTubePlayerView youTubeView;
    private String youtubeKey;
    private ArrayList<VideoTimeFrame> timeFrames;
    private int current = 0;
    private YouTubePlayer mPlayer;
    private final Handler handler = new Handler();

    /**
     * Repeats every POLL_MILLIS until removed, comparing the player position with the current
     * frame's end converted to milliseconds.
     */
    private final Runnable checkEnd = new Runnable() {
        @Override
        public void run() {
            int end = timeFrames.get(current).getEndTime() * 1000;
            // With endTime 90 the clip stops at 90000 ms. With endTime 0, end is 0 and polling
            // just continues, so onVideoEnded is what advances.
            if (end > 0 && mPlayer.getCurrentTimeMillis() >= end) {
                playNext();
            } else {
                handler.postDelayed(this, POLL_MILLIS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        // Gson returns null for a null JSON string, so a missing extra gives a null content that
        // the next check handles.
        ContentElement content = new Gson().fromJson(getIntent().getStringExtra("content"), ContentElement.class);
        youtubeKey = getIntent().getStringExtra("youtubekey");
        if (content == null || content.getVideoTimeFrames() == null || content.getVideoTimeFrames().isEmpty()) {
            // Leaving before timeFrames is set means the player is never initialized, so
            // get(current) is never reached on an empty list.
            finish();
            return;
        }
        timeFrames = content.getVideoTimeFrames();
        if (savedInstanceState != null) {
            // Resumes the same clip after recreation; the index is written in onSaveInstanceState.
            current = savedInstanceState.getInt("current", 0);
        }
        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.initialize(youtubeKey, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        mPlayer = player;
        player.setShowFullscreenButton(false);
        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onLoaded(String s) {
            }

            @Override
            public void onAdStarted() {
            }

            @Override
            public void onVideoStarted() {
            }

            @Override
            public void onVideoEnded() {
                playNext();
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {
            }
        });
        if (!wasRestored) {
            // The player restored its own video and position, so only polling restarts here;
            // loading again would restart the clip at its start time.
            playCurrent();
        } else {
            handler.removeCallbacks(checkEnd);
            handler.postDelayed(checkEnd, POLL_MILLIS);
        }
    }

    private void playCurrent() {
        VideoTimeFrame frame = timeFrames.get(current);
        // loadVideo takes milliseconds: startTime 30 starts at 30000 ms.
        mPlayer.loadVideo(frame.getVideoID(), frame.getStartTime() * 1000);
        // Removing before posting keeps a single poll chain when playCurrent runs again.
        handler.removeCallbacks(checkEnd);
        handler.postDelayed(checkEnd, POLL_MILLIS);
    }

    private void playNext() {
        // Both the poll and onVideoEnded can call this; the pending poll is cancelled so it cannot
        // act on the next frame.
        handler.removeCallbacks(checkEnd);
        current++;
        if (current < timeFrames.size()) {
            playCurrent();
        } else {
            // One past the last frame: no clip is left, so the screen closes.
            finish();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            // The dialog's result returns to onActivityResult under RECOVERY_REQUEST.
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            Common.showToast(this, errorReason.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RECOVERY_REQUEST) {
            // Retries whatever the resultCode is.
            youTubeView.initialize(youtubeKey, this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key onCreate reads back.
        outState.putInt("current", current);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending checkEnd so no poll touches the player after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
