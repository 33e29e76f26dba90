/*
 * Routes a web page's file-input request to the OpenFileChooserCallBack given at construction,
 * passing it the first accepted MIME type and a single-Uri callback that is adapted to the
 * WebView's Uri-array callback.
 */
package com.peldania.peldania.main.utils;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页 &lt;input type="file"&gt; 的选择文件交给页面（OpenFileChooserCallBack）处理
 */
public class ReWebChomeClient extends WebChromeClient {

    private OpenFileChooserCallBack mOpenFileChooserCallBack;

    public ReWebChomeClient(OpenFileChooserCallBack openFileChooserCallBack) {
        mOpenFileChooserCallBack = openFileChooserCallBack;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        // Only the first accept type is passed on; an empty string means the page gave none.
        String acceptType = acceptTypes != null && acceptTypes.length > 0 ? acceptTypes[0] : "";
        // 单个Uri转成页面要的Uri数组
        mOpenFileChooserCallBack.openFileChooserCallBack(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            }
        }, acceptType);
        // Returning true tells the WebView the app will answer through filePathCallback; a null
        // Uri is forwarded as null, which cancels the request.
        return true;
    }

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);
    }
}
