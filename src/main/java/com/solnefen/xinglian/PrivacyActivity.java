/*
 * Shows the privacy policy in a WebView, picking the Chinese page when the default locale's
 * language is zh and the English page otherwise. JavaScript, DOM storage, third-party cookies and
 * mixed content are switched on, and a bridge object lets the page close the screen. The
 * WebChromeClient drives the progress bar, and the back icon, bound through ButterKnife, finishes
 * the activity.
 */
package com.solnefen.xinglian;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class PrivacyActivity extends AppCompatActivity {

    @BindView(R.id.iv_info_back)
    ImageView mIvInfoBack;
    @BindView(R.id.privacy_web)
    WebView mInfoWeb;
    @BindView(R.id.pg1)
    ProgressBar pg1;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // Must run after setContentView, so the @BindView fields are filled before mInfoWeb is
        // used below.
        ButterKnife.bind(this);


        WebSettings webSettings = mInfoWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Applies only where the page itself sets no font size.
        webSettings.setDefaultFontSize(30);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(mInfoWeb, true);
        }
        //允许网页内容的混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Sets universal file-URL access a second time through reflection; any reflection failure
        // is only printed, and loading goes on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // 4.1 之后
            try {
                Method method = mInfoWeb.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(mInfoWeb.getSettings(), true);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        webSettings.setDomStorageEnabled(true);


        // Exposes PersonInfoBridge to page scripts under the name personInfoAndroid; it is added
        // before loadUrl, so the object exists when the page loads.
        mInfoWeb.addJavascriptInterface(new PersonInfoBridge(), "personInfoAndroid");
        String language = Locale.getDefault().getLanguage();
        String url = "";
        // Only the exact language code zh selects the Chinese page; every other code gets the
        // English page.
        if (language.equals("zh")) {
            url = "https://www.vendor.example/privacy/v2/privacy.html";
        } else {
            url = "https://www.vendor.example/privacy/v2/privacy-en.html";
        }

        mInfoWeb.loadUrl(url);
        mInfoWeb.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }


            @Override
            public void onProgressChanged(WebView webView, int i) {
                // At 100 the bar is hidden; any lower value shows it again at that progress.
                if (i == 100) {
                    pg1.setVisibility(View.GONE);
                } else {
                    pg1.setVisibility(View.VISIBLE);
                    pg1.setProgress(i);
                }
            }
        });
        mInfoWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }


        });

    }

    /**
     * ButterKnife binds this to the back icon's click; the switch handles only that id.
     */
    @OnClick({R.id.iv_info_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_info_back:
                finish();
                break;
        }
    }

    class PersonInfoBridge {
        @JavascriptInterface
        public void submitMessage(int code, String msg) {
            // Only code 0 has an effect, closing the screen 2 seconds later; msg and all other
            // codes are ignored.
            if (code == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PrivacyActivity.this.finish();

                    }
                }, 2000L);

            }
        }
    }


}
