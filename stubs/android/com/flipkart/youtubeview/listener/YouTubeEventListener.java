// Stand-in for flipkart inline-youtube-view's event listener, which can't be had here (the library
// isn't served): the player events the app's inline player listens to.
package com.flipkart.youtubeview.listener;

public interface YouTubeEventListener {
    void onReady();

    void onPlay(int currentPositionInSeconds);

    void onPause(int currentPositionInSeconds);

    void onStop(int currentPositionInSeconds, int totalDuration);

    void onBuffering(int bufferedUpToSeconds, boolean isBuffering);

    void onSeekTo(int lastSeekTime, int seekTime);

    void onCued();

    void onNativeNotSupported();

    void onInitializationFailure(String failureMsg);
}
