// Stand-in for flipkart inline-youtube-view's YouTubePlayerView, which can't be had here (the
// library isn't served and its player needs YouTube). It plays nothing: initPlayer shows the
// video's thumbnail (through the app's ImageLoader) and reports onReady; a tap toggles between
// onPlay and onPause with the position from a simple clock; unbindPlayer stops all events.
package com.flipkart.youtubeview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.flipkart.youtubeview.listener.YouTubeEventListener;
import com.flipkart.youtubeview.models.ImageLoader;

public class YouTubePlayerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private YouTubeEventListener listener;
    private boolean playing;
    private long positionMillis;
    private long playingSince;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initPlayer(String apiKey, String videoId, String webViewUrl, int playerType,
                           YouTubeEventListener eventListener, Fragment fragment, ImageLoader imageLoader) {
        listener = eventListener;
        playing = false;
        positionMillis = 0;
        ImageView thumbnail = new ImageView(getContext());
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        removeAllViews();
        addView(thumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageLoader.loadImage(thumbnail, System.getProperty("ahaguru.youtube_img_url", "https://img.youtube.com") + "/vi/" + videoId + "/hqdefault.jpg", 480, 360);
        thumbnail.setOnClickListener(v -> toggle());
        handler.post(() -> {
            if (listener != null) listener.onReady();
        });
    }

    private void toggle() {
        if (listener == null) return;
        long now = SystemClock.uptimeMillis();
        if (playing) positionMillis += now - playingSince;
        playing = !playing;
        playingSince = now;
        int seconds = (int) (positionMillis / 1000);
        if (playing) listener.onPlay(seconds);
        else listener.onPause(seconds);
    }

    public void unbindPlayer() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        playing = false;
    }
}
