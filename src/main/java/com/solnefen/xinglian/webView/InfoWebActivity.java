/*
 * Shows an H5 page in a WebView with a progress bar and a back button. It loads pageUrl() with the
 * logged-in user's id and token appended as query parameters.
 */
package com.solnefen.xinglian.webView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solnefen.xinglian.BaseActivity;
import com.solnefen.xinglian.R;

import app.bracelet.ApiUrls;
import app.bracelet.AppPrefs;

/**
 * The user's information page from the H5 site; the other H5 screens differ only in their page.
 */
public class InfoWebActivity extends BaseActivity {

    public WebView webView;
    public ProgressBar progressBar;

    /**
     * Subclasses override this. onCreate appends the query, so this returns only the base and
     * path.
     */
    public String pageUrl() {
        return ApiUrls.getH5BaseUrl() + "/personInfo";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        webView = findViewById(R.id.privacy_web);
        progressBar = findViewById(R.id.pg1);
        findViewById(R.id.iv_info_back).setOnClickListener(v -> finish());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar hides at 100 and shows again on any lower progress.
                progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
                progressBar.setProgress(progress);
            }
        });
        // With id 7 and token abc, this loads base/personInfo?id=7&token=abc.
        webView.loadUrl(pageUrl() + "?id=" + AppPrefs.getLoginInt(this, "id")
                + "&token=" + AppPrefs.getLoginString(this, "token"));
    }
}
