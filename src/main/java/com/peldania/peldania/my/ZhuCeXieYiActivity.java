/*
 * Shows the page at /doc.html on the app's service host in a WebView, with a back image that
 * closes the activity.
 */
package com.peldania.peldania.my;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;

public class ZhuCeXieYiActivity extends BaseStatisticActivity {
	private ImageView yinsixieyi;
	private WebView webview_xieyi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhucexieyi);
		yinsixieyi = (ImageView)findViewById(R.id.zhuceyinsi_back);
		webview_xieyi = (WebView)findViewById(R.id.webview_xieyi);
		yinsixieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The base is the same HTTPService_outPort prefix that the other screens use for their API
		// requests.
		webview_xieyi.loadUrl(HttpUrl.HTTPService_outPort + "/doc.html");
		webview_xieyi.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//设置在WebView内部跳转，不跳到浏览器
				view.loadUrl(url);
				// Returning true after loadUrl means the WebView does not also start its own load
				// of url. Each tapped link is therefore loaded once, inside this view.
				return true;
			}
		});
	}
}
