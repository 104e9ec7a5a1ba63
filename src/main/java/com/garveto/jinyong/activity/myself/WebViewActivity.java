/*
 * Loads the URL passed in the "url" extra into a WebView with JavaScript and zoom enabled, showing
 * a progress bar while a page loads. The Chrome client feeds the bar its percentage, and the view
 * client shows the bar when a page starts and hides it when the page finishes. The back key walks
 * the WebView's history before leaving the activity.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;

public class WebViewActivity extends BaseActivity {
    @ViewInject(R.id.webView1)
    private WebView webView1;
    @ViewInject(R.id.progressBar1)
    private ProgressBar progressBar;

    @Override
    @RequiresApi(api = 11)
    public void initialize(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        WebSettings settings = webView1.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and goes to the
        // network only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDisplayZoomControls(true);

        webView1.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    // newProgress runs from 0 to 100, which matches the bar's default maximum of
                    // 100.
                    progressBar.setProgress(newProgress);
                }
            }
        });

        webView1.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressBar != null) {
                    // The bar is shown at every page start, including links followed inside the
                    // view, and hidden when that page finishes.
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView1.loadUrl(url);
    }

    @Override
    protected void onPause() {

        // The page is reloaded every time the activity pauses, before the superclass pause
        // handling runs.
        webView1.reload();
        super.onPause();
    }

    @Override
    public void setTitleBar() {
        // The title stays empty for every page; only the back button is shown.
        setTitleText("",R.color.font_0);
        setTitleBarBackground(R.color.bar);
        showBackButton(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //利用WebView的canGoBack()方法可以在Android按了返回按钮时判断是否需要
        //执行WebView的goBack()方法后退到上一个网页，还是调用finish()退出 Activity
        if (keyCode == KeyEvent.KEYCODE_BACK && webView1.canGoBack()) {
            webView1.goBack();
            return true;
        }
        // Once the WebView has no history left, or for any other key, the activity's default
        // handling applies, so back closes the screen.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_webview;
    }
}
