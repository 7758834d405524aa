/*
 * Plays one video full screen inside a WebView, chosen by the "videoid" and "mode" extras. Mode
 * "vimeo", in any case, loads the hosted player page directly with a Referer header. Any other
 * mode loads a bundled player page and, once it finishes loading, passes the id to that page's
 * m_loadVideo function. Playback is then driven by JavaScript calls, and destroying the screen
 * calls m_stopVideo.
 */
package com.brinovik.ahaguru;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinovik.group.general.GroupCommon;

import java.util.HashMap;
import java.util.Map;

public class WebPlayerActivity extends Activity {

    String TAG = "YoutubeActivity";
    WebView webView;
    private String videoId = "";
    private String videoMode;

    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle bundle) {
        // Window features must be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_youtube_webview);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with a non-null "mode"; a missing mode throws at
        // equalsIgnoreCase.
        videoId = extras.getString("videoid");
        videoMode = extras.getString("mode");
        GroupCommon.putDebugLog("mode: " + videoMode + " id: " + videoId);
        if (videoMode.equalsIgnoreCase("vimeo")) {
            loadVimeoVideo(videoId);
        } else {
            loadVideo(videoId);
        }
    }

    private void loadVideo(final String videoId) {

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new MyChromwClient());
        // The id is passed only in onPageFinished, because the page's m_loadVideo is not available
        // until the asset page has loaded.
        webView.setWebViewClient(new MyWebviewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hand the local player page the video id once it has loaded
                load(getCurrentFocus(), videoId);
            }
        });
        webView.loadUrl("file:///android_asset/ytplayer.html");
    }

    private void loadVimeoVideo(String videoid) {
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new MyChromwClient());
        webView.setWebViewClient(new MyWebviewClient());
        Map<String, String> pageheaders = new HashMap<>();
        pageheaders.put("Referer", "http://tutor.example");
        // The id is appended to the player path, followed by autopause=0 and autoplay=1 so the
        // video starts at once.
        webView.loadUrl("https://player.vimeo.com/video/" + videoid + "?autopause=0&autoplay=1", pageheaders);


    }

    private class MyWebviewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description ,String failingUrl){
            super.onReceivedError(view,errorCode,description,failingUrl);
            Log.d(TAG, "onReceivedError : description = " + description);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading : url = " + url);
            // Returning true cancels every navigation the page starts, so the view stays on the
            // player page and the URL is only logged.
            return true;
        }

    }

    private class MyChromwClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    public void load(View v, String videoId) {
        // Escape the id so it stays inside the quoted JavaScript string
        String safeId = videoId == null ? null : videoId.replace("\\", "\\\\").replace("'", "\\'");
        // For example, it'd becomes it\'d. Backslashes are doubled first so the escapes added for
        // quotes are not doubled again. A null id ends up as the text null inside the quotes.
        webView.loadUrl("javascript:m_loadVideo('" + safeId + "')");
    }

    public void play(View v) {
        webView.loadUrl("javascript:m_playVideo()");
    }

    public void stop(View v) {
        Log.d(TAG, "stop called");
        webView.loadUrl("javascript:m_stopVideo()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the stop call to the player page when the activity is destroyed, after
        // super.onDestroy has run.
        stop(getCurrentFocus());
    }
}
