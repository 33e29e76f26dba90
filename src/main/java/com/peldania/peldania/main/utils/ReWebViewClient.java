/*
 * Intercepts each navigation, loads the URL in the same view and returns true so the system does
 * not send it elsewhere.
 */
package com.peldania.peldania.main.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 链接在本 WebView 内打开
 */
public class ReWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
