/*
 * Shows one contract page in a WebView. The contract id from the "hetong_id" extra replaces
 * {recordId} in the contract path template, and the result is loaded from the server address.
 */
package com.peldania.peldania.my;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;

import org.apache.commons.lang.StringUtils;

/**
 * 合同详情：显示 extra "hetong_id" 对应的合同页面
 */
public class HeTongInfoActivity extends BaseStatisticActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hetonginfo);
        findViewById(R.id.hetonginfo_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webview_hetong = (WebView) findViewById(R.id.webview_hetong);
        // 页面内的链接留在 WebView 中打开
        webview_hetong.setWebViewClient(new WebViewClient());
        // With commons-lang, a null extra leaves the template unchanged, so the literal
        // placeholder is requested.
        String contract = StringUtils.replace(HttpUrl.contract, "{recordId}", getIntent().getStringExtra("hetong_id"));
        webview_hetong.loadUrl(HttpUrl.HTTPService_outPort + contract);
    }
}
