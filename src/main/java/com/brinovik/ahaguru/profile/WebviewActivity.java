/*
 * Loads one URL into a WebView with JavaScript enabled, optionally adding an auth header, and
 * makes the back button step through the page history before leaving.
 */
package com.brinovik.ahaguru.profile;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows a web page (extra "url") inside the app. With "sendAppToken" the user's token goes along
 * in the "Token" header, but only to the app's own domain (as Common.startBrowserIntent does).
 */
public class WebviewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("url");
        // Without a "url" extra the activity closes at once and loads nothing.
        if (url == null) {
            finish();
            return;
        }
        Map<String, String> headers = new HashMap<>();
        // getHost() is null for a URL with no authority, such as "about:blank", and then the token
        // is never added.
        String host = Uri.parse(url).getHost();
        if (getIntent().getBooleanExtra("sendAppToken", false) && host != null && isAppHost(host)) {
            headers.put("Token", new SharedPreferenceHelper(this).get_USER_TOKEN());
        }
        webView.loadUrl(url, headers);
    }

    /**
     * Lowercases the host and accepts the domain itself or any subdomain. Because of the leading
     * dot, a host that only ends with the same letters, with no dot before them, is rejected.
     */
    private static boolean isAppHost(String host) {
        String domain = "sample-tutor.example";
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    @Override
    public void onBackPressed() {
        // Steps back while the WebView has history; otherwise the default back behaviour closes
        // the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
