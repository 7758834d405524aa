// Stand-in for the YouTube Android Player API's player view, which can't be had here (the API isn't
// served and needs the YouTube app). It plays nothing: a clock (SystemClock.uptimeMillis, so
// Robolectric's looper drives it) runs over a video of DURATION_MILLIS, and the listeners get the
// calls the real player makes, posted on the main looper: onLoading, onLoaded, onVideoStarted,
// onPlaying/onPaused/onSeekTo, and onVideoEnded + onStopped when the clock reaches the end.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    static final int DURATION_MILLIS = 300_000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Player player = new Player();

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        handler.post(() -> {
            if (developerKey == null || developerKey.isEmpty()) {
                listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            } else {
                listener.onInitializationSuccess(this, player, false);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private class Player implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private String videoId;
        private boolean started;
        private boolean playing;
        private int position;
        private long playingSince;
        private final Runnable end = this::end;

        @Override
        public void loadVideo(String id) {
            load(id, 0, true);
        }

        @Override
        public void loadVideo(String id, int startMillis) {
            load(id, startMillis, true);
        }

        @Override
        public void cueVideo(String id) {
            load(id, 0, false);
        }

        @Override
        public void cueVideo(String id, int startMillis) {
            load(id, startMillis, false);
        }

        private void load(String id, int startMillis, boolean autoPlay) {
            stop();
            videoId = id;
            started = false;
            position = clamp(startMillis);
            handler.post(() -> {
                if (stateListener != null) stateListener.onLoading();
                if (id == null || id.isEmpty()) {
                    videoId = null;
                    if (stateListener != null) stateListener.onError(ErrorReason.NOT_PLAYABLE);
                    return;
                }
                if (stateListener != null) stateListener.onLoaded(id);
                if (autoPlay) play();
            });
        }

        @Override
        public void play() {
            if (playing || videoId == null || position >= DURATION_MILLIS) return;
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            handler.postDelayed(end, DURATION_MILLIS - position);
            boolean first = !started;
            started = true;
            handler.post(() -> {
                if (first && stateListener != null) stateListener.onVideoStarted();
                if (playbackListener != null) playbackListener.onPlaying();
            });
        }

        @Override
        public void pause() {
            if (!playing) return;
            stop();
            handler.post(() -> {
                if (playbackListener != null) playbackListener.onPaused();
            });
        }

        private void stop() {
            position = getCurrentTimeMillis();
            playing = false;
            handler.removeCallbacks(end);
        }

        private void end() {
            position = DURATION_MILLIS;
            playing = false;
            if (stateListener != null) stateListener.onVideoEnded();
            if (playbackListener != null) playbackListener.onStopped();
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void seekToMillis(int millis) {
            boolean wasPlaying = playing;
            stop();
            int to = position = clamp(millis);
            handler.post(() -> {
                if (playbackListener != null) playbackListener.onSeekTo(to);
            });
            if (wasPlaying) play();
        }

        @Override
        public int getCurrentTimeMillis() {
            return playing ? clamp(position + (int) (SystemClock.uptimeMillis() - playingSince)) : position;
        }

        @Override
        public int getDurationMillis() {
            return DURATION_MILLIS;
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        private int clamp(int millis) {
            return Math.max(0, Math.min(millis, DURATION_MILLIS));
        }
    }
}
