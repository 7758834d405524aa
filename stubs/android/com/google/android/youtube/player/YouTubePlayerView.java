// Stand-in for the YouTube Android Player API's player view, which can't be had here (the API isn't
// served and needs the YouTube app). It plays nothing: a loaded video "plays" from its start time on
// a clock (SystemClock.uptimeMillis, so Robolectric's looper drives it) over DURATION_MILLIS, and the
// listener gets, on the main looper, onLoading, onLoaded and onVideoStarted, then onVideoEnded when
// the clock reaches the end (onError for an empty id). Initialising without a key fails.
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
        private PlayerStateChangeListener listener;
        private int startMillis;
        private long startedAt = -1;
        private final Runnable end = () -> {
            startMillis = DURATION_MILLIS;
            startedAt = -1;
            if (listener != null) listener.onVideoEnded();
        };

        @Override
        public void loadVideo(String id) {
            loadVideo(id, 0);
        }

        @Override
        public void loadVideo(String id, int from) {
            handler.removeCallbacks(end);
            startedAt = -1;
            startMillis = Math.max(0, Math.min(from, DURATION_MILLIS));
            handler.post(() -> {
                if (listener != null) listener.onLoading();
                if (id == null || id.isEmpty()) {
                    if (listener != null) listener.onError(ErrorReason.NOT_PLAYABLE);
                    return;
                }
                if (listener != null) listener.onLoaded(id);
                startedAt = SystemClock.uptimeMillis();
                handler.postDelayed(end, DURATION_MILLIS - startMillis);
                if (listener != null) listener.onVideoStarted();
            });
        }

        @Override
        public int getCurrentTimeMillis() {
            return startedAt < 0 ? startMillis
                    : (int) Math.min(DURATION_MILLIS, startMillis + SystemClock.uptimeMillis() - startedAt);
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }
    }
}
