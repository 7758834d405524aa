// Stand-in for the YouTube Android Player API's base activity, which can't be had here (the API
// isn't served and needs the YouTube app): a plain Activity hosting the stand-in YouTubePlayerView.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
