/*
 * Shows an invite page from the H5 host in a WebView and turns requests from that page into native
 * actions. onCreate builds the page address, sets the header title and installs a WebViewClient
 * that intercepts every navigation. Links whose type query is borrow open FeiLvChaXunActivity,
 * goShare links open a share dialog, and other links load in place. The page can also send a JSON
 * string with the same type and share fields to JsHandler through the named JavaScript bridge.
 * Share results come back through PlatformActionListener callbacks that show toasts on the UI
 * thread.
 */
package com.peldania.peldania.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.LogUtil;
import com.peldania.peldania.main.utils.SharedUtil;
import com.peldania.peldania.money.FeiLvChaXunActivity;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.ShareHistoryActivity;
import com.peldania.peldania.my.config.CacheApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YaoqingShareWebviewActivity extends BaseStatisticActivity{

	private WebView webView;
	private TextView title;
	private Context context;
	private TextView myAdvert;
	private String TAG="AdvertWebViewActivity";
	private Dialog shareDialog;
	private String mobile;
	/**
	 * Name of the window object under which JsHandler is exposed, so page scripts call
	 * _WebView_JS_Zhenglanwall.Zhenglanwall(json).
	 */
	private static final String JS_Info_Name = "_WebView_JS_Zhenglanwall";
	private ImageView huankuan_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_wodyaoqing_webview);

	// The page receives openWay=app, the cached version code and the mobile value read through
	// SharedUtil as query parameters.
	String url = HttpUrl.H5_HOST + HttpUrl.inviteFriend + "?openWay=app&appVersion="
			+ CacheApp.getInstance().getVersionCode()+"&mobile="+ SharedUtil.getString(this,"mobile");

	if(TextUtils.isEmpty(url)){
		Toast.makeText(context, "获取网页错误", Toast.LENGTH_SHORT).show();
		finish();
	}
	this.context=this;
	String titleStr = getIntent().getStringExtra("title");

		title = (TextView) findViewById(R.id.activity_advert_webview_tv);
		title.setTextColor(Color.WHITE);

	huankuan_back = (ImageView) findViewById(R.id.huankuan_back);
	huankuan_back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	});
	// ShareSDK is initialised here, before the page can open any share dialog.
	ShareSDK.initSDK(context);


	// A title extra, when given, stays fixed; without one the header stays hidden until
	// onPageFinished fills it with the page's own title.
	if (TextUtils.isEmpty(titleStr)) {
		title.setVisibility(View.GONE);
	} else {
		title.setVisibility(View.VISIBLE);
		title.setText(titleStr);
	}
	webView= (WebView) findViewById(R.id.activity_advert_webview_wv);
	// JavaScript must be on for the page to run its scripts and reach the JsHandler bridge.
	webView.getSettings().setJavaScriptEnabled(true);
	webView.setWebViewClient(new WebViewClient(){
		@Override
		public void onPageFinished(WebView view, String url) {
			// without a title extra, show the page's own title
			if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
				title.setVisibility(View.VISIBLE);
				title.setText(view.getTitle());
				title.setTextColor(Color.WHITE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d("shouldOverrideUrlLoading","url-->"+url);
			url.split("&");

			Uri  uri=Uri.parse(url);
			// Uri.getQueryParameter returns the decoded value, or null when the parameter is
			// absent.
			final String type= uri.getQueryParameter("type");
			if("borrow".equals(type)){
				//点击我要借款隐藏当前webview 并进入借款页面
				startActivity(new Intent(YaoqingShareWebviewActivity.this,FeiLvChaXunActivity.class));
				finish();
			}

			final String title=uri.getQueryParameter("title");
			String imgUrl=uri.getQueryParameter("imgUrl");
			String summary=uri.getQueryParameter("summary");
			final String html=uri.getQueryParameter("html");

			if("goShare".equals(type)){
				//进行分享
				SharedUtil.showSharedDialog(context,title,summary,"",null,imgUrl,html,html,new PlatformActionListener() {
					@Override
					public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
						Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
						LogUtil.d(TAG,"分享成功");
					}

					@Override
					public void onError(Platform platform, int i, Throwable throwable) {
						throwable.printStackTrace();
						// A failure whose text contains NotExist is reported as the client app not
						// being installed; any other failure gets a generic failure message.
						if(throwable.toString().contains("NotExist")){
							runOnUiThread(new Runnable() { @Override public void run() {//提示须在UI线程中显示
							Toast.makeText(context,"请安装客户端",Toast.LENGTH_SHORT).show();
							}});
						}else{
							runOnUiThread(new Runnable() { @Override public void run() {
							Toast.makeText(context,"分享失败",Toast.LENGTH_SHORT).show();
							}});
						}
					}

					@Override
					public void onCancel(Platform platform, int i) {
						LogUtil.d(TAG,"分享取消");

					}
				},true);
			}else{
				view.loadUrl(url);
			}
			return true;
		}
	});
	// The bridge is registered before the first loadUrl, so scripts on the initial page already
	// see it.
	webView.addJavascriptInterface(new JsHandler(), JS_Info_Name);  //JS接口
	webView.loadUrl(url);
	myAdvert = (TextView) findViewById(R.id.myAdvert);
	myAdvert.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent =new Intent(YaoqingShareWebviewActivity.this, ShareHistoryActivity.class);
			startActivity(intent);
		}
	});
	}

	/**
	 * Bridge class whose method shows the string it receives as a short toast through the activity
	 * context.
	 */
	public class js{
		private Context mContext;
		public js(Context context){
			mContext=context;
		}

		@JavascriptInterface
		public void Zhenglanwall(String str){
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Page scripts call Zhenglanwall with a JSON string holding the keys type, html, title, imgUrl
	 * and summary, for example {type: goShare, title: T, html: h, imgUrl: i, summary: s}; bridge
	 * calls arrive off the main thread.
	 */
	public class JsHandler {

		@JavascriptInterface
		public String Zhenglanwall(String name) {
			Log.d("JsHandler", "name-->" + name);
			try {
				JSONObject jsonObject = new JSONObject(name);

				// getString throws when a key is absent, so a message that lacks any of the five
				// keys ends in the catch block and no share happens. A borrow message still opens
				// FeiLvChaXunActivity, because that call comes before the other keys are read.
				final String type = jsonObject.getString("type");
				if (type.equals("borrow")) {
					//进入借款页面
					startActivity(new Intent(YaoqingShareWebviewActivity.this, FeiLvChaXunActivity.class));

				}
				final String html = jsonObject.getString("html");
			final String title = jsonObject.getString("title");
			final String imgUrl = jsonObject.getString("imgUrl");
			String summary = jsonObject.getString("summary");
				Log.d("log", "type-->" +type);
				if (type.equals("goShare")) {
					// 进行分享
					runOnUiThread(new Runnable() { @Override public void run() {//对话框须在UI线程中显示
					SharedUtil.showSharedDialog(context, title, summary, "", null, imgUrl, html, html, new PlatformActionListener() {
						@Override
						public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
							Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
							LogUtil.d(TAG, "分享成功");
						}

						@Override
						public void onError(Platform platform, int i, Throwable throwable) {
							throwable.printStackTrace();
							if (throwable.toString().contains("NotExist")) {
								runOnUiThread(new Runnable() { @Override public void run() {//提示须在UI线程中显示
								Toast.makeText(context, "请安装客户端", Toast.LENGTH_SHORT).show();
								}});
							} else {
								runOnUiThread(new Runnable() { @Override public void run() {
								Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
								}});
							}
						}

						@Override
						public void onCancel(Platform platform, int i) {
							LogUtil.d(TAG, "分享取消");

						}
					}, true);
					}});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The page gets 123 back whatever the message held.
			return "123";

		}
	}
	/**
	 * Opens the ShareSDK one-key share UI directly: html serves as the title link, share URL and
	 * site URL, title doubles as the comment, icon is used as a local image path, and the app name
	 * is the site name.
	 */
	private void share(String title, String html, String digest, String icon) {
		ShareSDK.initSDK(getApplicationContext());
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle(title);
		// titleUrl 标题链接
		oks.setTitleUrl(html);
		// text是分享文本
		oks.setText(digest);
		// imagePath是图片的本地路径
		oks.setImagePath(icon);
		// url 分享链接
		oks.setUrl(html);
		// comment是对这条分享的评论
		oks.setComment(title);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(html);

		// 启动分享GUI
		oks.show(context);
	}
}
