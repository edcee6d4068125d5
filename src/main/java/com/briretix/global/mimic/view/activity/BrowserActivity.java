/*
 * Shows a web page inside the app. The URL arrives in the "intent_param_param" extra and is loaded
 * into a WebView with JavaScript enabled. A progress bar is shown from page start to page finish,
 * and non-empty page titles replace the title bar text. The back key walks the web history before
 * closing the screen. Links with one fixed prefix are intercepted: they open an external link and
 * close this screen.
 */
package com.briretix.global.mimic.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.widget.MimicTitleBar;

public class BrowserActivity extends BaseActivity {
    private static final String TAG = "BrowserActivity";

    private TextView mCenterView;
    private TextView mBackView;
    private TextView mRightView;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private WebSettings mWebSettings;
    private MimicTitleBar mTitleBar;
    private String mUrl;

    /**
     * The extra key must match the one read in initialData.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("intent_param_param", url);
        context.startActivity(intent);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_browser;
    }

    @Override
    public void initialView() {
        mTitleBar = (MimicTitleBar) findViewById(R.id.activity_browser_titleBar);
        mWebView = (WebView) findViewById(R.id.activity_browser_webView);
        mProgressBar = findViewById(R.id.activity_browser_progressBar);
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new CustWebViewClient());
        mWebView.setWebChromeClient(new CustWebChormeClient());
        mBackView = (TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_LEFT);
        mCenterView = (TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_CENTER);
        mRightView = (TextView) mTitleBar.getTitleView(MimicTitleBar.MIMIC_TYPE_RIGHT);
    }

    @Override
    public void initialData() {
        // Without an intent, an error toast is shown and the screen closes.
        if (getIntent() != null) {
            mUrl = getIntent().getStringExtra("intent_param_param");
            Console.d(TAG, "URL--> " + mUrl);
            mWebView.loadUrl(mUrl);
        } else {
            Toast.makeText(this, R.string.activity_browser_web_page_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void setListener() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView pauses and resumes its own processing, such as JavaScript timers, together with
        // the activity.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // While the WebView has history, back navigates within it and consumes the key. Otherwise
        // the default handling runs, which closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Hands a fixed link to whichever app handles ACTION_VIEW for it.
     */
    private void shootVideoNow() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        String url = "https://go.onelink.me/APP_ID?pid=mimic";
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private class CustWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            // Returning true stops the WebView from loading the URL. The prefix is matched only at
            // the start of the URL. Every other URL goes to the default handling.
            if (url.startsWith("intent://video-app.example/")) {
                BrowserActivity.this.shootVideoNow();
                BrowserActivity.this.finish();
                handled = true;
            } else {
                handled = super.shouldOverrideUrlLoading(view, url);
            }
            return handled;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // GONE removes the bar from the layout once loading ends.
            mProgressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }

    private class CustWebChormeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // An empty title is ignored, so the previous text stays.
            if (!TextUtils.isEmpty(title)) {
                mCenterView.setText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only calls super. The progress bar is driven by page start and finish, not by the
            // percentage.
            super.onProgressChanged(view, newProgress);
        }
    }
}
