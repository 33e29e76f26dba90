/*
 * Loads the page named by the "url" extra into a JavaScript-enabled WebView and turns the page's
 * requests into app actions. Requests arrive two ways: as link navigations whose "type" query
 * parameter is read in shouldOverrideUrlLoading, and as JSON strings that page script passes to
 * JsHandler.Zhenglanwall. Either way they can open the loan, login or wealth screens or show a
 * share dialog. A page file input reaches openFileChooserCallBack, which stores the page's
 * callback, lets the user pick or capture an image, and answers the callback in onActivityResult
 * or on dialog cancel.
 */
package com.peldania.peldania.main.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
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
import com.peldania.peldania.main.utils.ImageUtil;
import com.peldania.peldania.main.utils.LogUtil;
import com.peldania.peldania.main.utils.ReWebChomeClient;
import com.peldania.peldania.main.utils.ReWebViewClient;
import com.peldania.peldania.main.utils.SharedUtil;
import com.peldania.peldania.money.FeiLvChaXunActivity;
import com.peldania.peldania.my.LoginActivity2;
import com.peldania.peldania.my.WodecaifuActivity;
import com.peldania.peldania.my.utils.JudgeSuccessState;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertWebViewActivity extends BaseStatisticActivity implements ReWebChomeClient.OpenFileChooserCallBack{
    private WebView webView;
    private String TAG = "AdvertWebViewActivity";
    private Dialog shareDialog;
    /** The request code of pick image. */
    private static final int REQUEST_CODE_PICK_IMAGE = 0;

    /** The request code of capture image. */
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;

    private ImageView huankuan_back;//返回按钮
    private TextView title, myAdvert;
    private Context mContext;
    /**
     * Refreshed from the login check on each "cash" request rather than read once at startup.
     */
    private boolean judgeState;// 标志是否登录
    private String mobile;
    /**
     * Name under which JsHandler is exposed to page script, so the page calls Zhenglanwall on a
     * global object of this name.
     */
    private static final String JS_Info_Name = "_WebView_JS_Zhenglanwall";//JS调用Java代码中包含类的实例名字
    /**
     * Pending callback from the page's file input; it must be answered with a Uri or with null for
     * that input to complete.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Chooser intent launched last, kept so the result handler can pass it to
     * ImageUtil.retrievePath together with the returned data.
     */
    private Intent mSourceIntent;

    @SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert_webview);

        String url = getIntent().getStringExtra("url");
        // With no URL there is nothing to load, so the screen reports the error and closes before
        // any views or mContext are set up.
        if(TextUtils.isEmpty(url))
        {
            Toast.makeText(this, "获取网页错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mContext = this;

        // An explicit title from the caller takes precedence over the page's own title.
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
        // The share SDK is initialised once here, before any page request can open a share dialog.
        ShareSDK.initSDK(mContext);
        // When no title was passed, the title view stays hidden until onPageFinished fills it from
        // the loaded page.
        if(TextUtils.isEmpty(titleStr))
        {
            title.setVisibility(View.GONE);
        }
        else
        {
            title.setVisibility(View.VISIBLE);
            title.setText(titleStr);
        }
        webView = (WebView) findViewById(R.id.activity_advert_webview_wv);
        // JavaScript must be on for the page's own scripts and for calls into JsHandler.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new ReWebChomeClient(this));
        webView.setWebViewClient(new ReWebViewClient());
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                // Checks the intent extra rather than a field, so each finished page, including
                // pages reached by links, updates the title only when no title was passed in.
                if(TextUtils.isEmpty(getIntent().getStringExtra("title")))
                {
                    title.setVisibility(View.VISIBLE);
                    title.setText(view.getTitle());
                    title.setTextColor(Color.WHITE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                String[] str = url.split("&");
                Uri uri =  Uri.parse(url);
                // The "type" query parameter selects the action; a URL without it yields null,
                // matches no branch and is simply loaded.
                String type = uri.getQueryParameter("type");

                if("borrow".equals(type)){//到我要贷款界面
                    startActivity(new Intent(AdvertWebViewActivity.this, FeiLvChaXunActivity.class));
                }else if("cash".equals(type)){
                    // Example: a link whose query has type=cash opens the login screen when
                    // IsLogin reports false and the wealth screen otherwise; the link itself is
                    // still loaded below.
                    judgeState = JudgeSuccessState.IsLogin(mContext);
                    if(!judgeState){
                        // 未登录 跳转到登录界面
                        Intent intent = new Intent(AdvertWebViewActivity.this,
                                LoginActivity2.class);
                        startActivity(intent);
                    }else{
                        // 已登录 跳转到我的财富界面
                        Intent intent = new Intent(AdvertWebViewActivity.this,
                                WodecaifuActivity.class);
                        startActivity(intent);
                    }
                }else if("goLogin".equals(type)){//跳转到登陆界面
                    startActivity(new Intent(AdvertWebViewActivity.this, LoginActivity2.class));
                }
                // Share fields come from the same URL query; absent parameters come back as null
                // and are passed on unchanged.
                String title = uri.getQueryParameter("title");
                String imgUrl = uri.getQueryParameter("imgUrl");//图标
                String summary = uri.getQueryParameter("summary");
                String html = uri.getQueryParameter("html");
                if("goShare".equals(type)){
                    //执行分享
                    SharedUtil.showSharedDialog(mContext, title, summary, "", null, imgUrl, html, html,new PlatformActionListener() {
                        @Override
                        public void onError(Platform platform, int action, Throwable throwable) {
                            throwable.printStackTrace();
                            // The error kind is recognised only by its text containing "NotExist",
                            // which selects the install-client message; any other error shows the
                            // generic failure message.
                            if(throwable.toString().contains("NotExist")){
                                runOnUiThread(new Runnable() { @Override public void run() {//提示须在UI线程中显示
                                Toast.makeText(mContext, "请安装客户端", Toast.LENGTH_SHORT).show();
                                }});
                            }else{
                                runOnUiThread(new Runnable() { @Override public void run() {
                                Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                }});
                            }
                        }

                        @Override
                        public void onComplete(Platform platform, int action,
                                               HashMap<String, Object> result) {
                            Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                            LogUtil.d(TAG, "分享成功");
                        }

                        @Override
                        public void onCancel(Platform platform, int action) {
                            // A cancelled share is only logged, with no message to the user.
                            LogUtil.d(TAG, "分享取消");
                        }
                    }, true);

                }
                LogUtil.d("shouldOverrideUrlLoading", "url-->"+url);

                // The URL is loaded here even after another screen has been started, and returning
                // true tells the WebView this method has handled the navigation itself.
                view.loadUrl(url);
                return true;

            }

        });

                // Registered before the first loadUrl, so the script on the first page can already
                // reach JsHandler under JS_Info_Name.
                webView.addJavascriptInterface(new JsHandler(),
                    JS_Info_Name);

        webView.loadUrl(url);
    }
    /**
     * When the pick-or-capture dialog is cancelled, it answers a pending file chooser with null
     * and clears the callback so no later result can answer it again.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if(mUploadMsg != null){
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // A cancelled or failed pick or capture still answers the page, with null, so its file
        // input is released.
        if(resultCode != Activity.RESULT_OK){
            if(mUploadMsg != null){//没有等待中的文件选择时不回传
                mUploadMsg.onReceiveValue(null);
            }
            return;
        }

        // Only the two chooser request codes are handled; any other request code with RESULT_OK
        // does nothing.
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
            case REQUEST_CODE_IMAGE_CAPTURE:
                try {

                    if (mUploadMsg != null) {
                        // Resolves the picked or captured image to a file path; an empty path, or
                        // a path whose file does not exist, is answered with null instead of a
                        // Uri.
                        String sourcePath = ImageUtil.retrievePath(this, mSourceIntent, data);
                        if(TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()){
                            Log.w(TAG, "sourcePath empty or not exists.");
                            mUploadMsg.onReceiveValue(null);//页面须收到结果，否则文件选择一直挂起
                            break;
                        }
                        // Example: a resolved path of an existing image file becomes a file-scheme
                        // Uri, and that Uri goes back to the page.
                        Uri uri = Uri.fromFile(new File(sourcePath));

                        mUploadMsg.onReceiveValue(uri);
                    }
                } catch (Exception e) {
                    // Any exception while resolving the path still answers the callback with null.
                    e.printStackTrace();
                    mUploadMsg.onReceiveValue(null);
                }
                break;
        }
    }

    private void fixDirPath() {

        // Creates the image directory, including any missing parent directories, only when it does
        // not exist yet.
        String path = ImageUtil.getDirPath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

    }
    /**
     * @param title
     * 标题
     * @param html
     * 指定URL
     */
    private void share(String title, String html, String summary, String imgPath) {

        ShareSDK.initSDK(getApplicationContext());
        // In the share sheet, html serves as the title link, the content URL and the site URL, the
        // title doubles as the comment, and the app name labels the site.
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        oks.setTitleUrl(html);
        oks.setText(summary);
        oks.setImagePath(imgPath);
        oks.setUrl(html);
        oks.setComment(title);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(html);
        oks.show(mContext);

    }
    public void showOptions(){
        // Offers the picture-source choices for a page file input; cancelling the dialog goes to
        // ReOnCancelListener so the page still gets an answer.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AdvertWebViewActivity.this);
        alertDialog.setOnCancelListener(new ReOnCancelListener());
        alertDialog.setTitle(R.string.options);
        alertDialog.setItems(R.array.options,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Item 0 launches the picker and any other item launches the camera
                        // capture; mSourceIntent is stored before launch so onActivityResult can
                        // use it.
                        if(which == 0){
                            mSourceIntent = ImageUtil.choosePicture();
                            startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                        }else {
                            mSourceIntent = ImageUtil.takeBigPicture();
                            startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
                        }
                    }
                });
        alertDialog.show();
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        // The callback must be stored before showOptions, because both the cancel listener and
        // onActivityResult answer whatever mUploadMsg holds.
        mUploadMsg = uploadMsg;
        showOptions();
    }

    public class js {
        private Context mContext;
        public js(Context context)
        {
            mContext = context;
        }

        @JavascriptInterface
        public void Zhenglanwall(String name)
        {
            Toast.makeText(mContext, name, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Bridge object exposed to page script. Its methods are called on a WebView background thread,
     * which is why view updates and dialogs below are posted with runOnUiThread.
     */
    public class JsHandler {
        @JavascriptInterface
        public String Zhenglanwall(String name)
        {
            Log.d("JsHandler", "name-->"+name);
            JSONObject jsonObject = null;
            try {
                // Input must be a JSON object with a "type" key; malformed text or a missing type
                // throws JSONException, which the catch at the end logs, and then nothing else
                // happens.
                jsonObject = new JSONObject(name);
                String type = jsonObject.getString("type");
                if(type.equals("borrow")){//到我要贷款界面
                    startActivity(new Intent(AdvertWebViewActivity.this, FeiLvChaXunActivity.class));
                }else if(type.equals("cash")){
                    // Same login-dependent routing as the link path: the login screen when not
                    // logged in, the wealth screen otherwise.
                    judgeState = JudgeSuccessState.IsLogin(mContext);
                    if(!judgeState){
                        // 未登录 跳转到登录界面
                        Intent intent = new Intent(AdvertWebViewActivity.this,
                                LoginActivity2.class);
                        startActivity(intent);
                    }else{
                        // 已登录 跳转到我的财富界面
                        Intent intent = new Intent(AdvertWebViewActivity.this,
                                WodecaifuActivity.class);
                        startActivity(intent);
                    }
                }else if(type.equals("goLogin")){//到登陆界面
                    // Unlike the link path, this forwards the original page URL to the login
                    // screen and closes this screen.
                    String url = getIntent().getStringExtra("url");
                    Intent intent = new Intent();
                    intent.setClass(AdvertWebViewActivity.this, LoginActivity2.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    finish();
                }

                // Example: {"type":"goback","backHtml":X} loads X in place and sets the title to
                // backTitle, or to an empty string when that key is missing. If only backTitle is
                // present, reading backHtml throws and processing ends in the catch; any other
                // type with these keys does nothing further.
                if(jsonObject.has("backHtml") || jsonObject.has("backTitle")){//跳转到上一个页面
                    final String backHtml = jsonObject.getString("backHtml");
                    final String backTitle = jsonObject.optString("backTitle");//标题可缺省
                    if("goback".equals(type)){
                        // Loading the page and setting the title touch views, so both run on the
                        // UI thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                    webView.loadUrl(backHtml);
                                    title.setText(backTitle);
                                }

                        });
                    }

                }else{
                    //执行分享
                    String html= jsonObject.getString("html");
                    // Messages without back keys must carry html, title, imgUrl and summary. A
                    // missing key throws before the goShare check, after any screen change above
                    // has already been started.
                    String title = jsonObject.getString("title");
                    String imgUrl = jsonObject.getString("imgUrl");//图标
                    String summary = jsonObject.getString("summary");
                    Log.d("log", "type-->"+type);
                    // Only type goShare shows the dialog; other types that carry these fields do
                    // nothing more here.
                    if(type.equals("goShare")){
                        runOnUiThread(new Runnable() { @Override public void run() {//对话框须在UI线程中显示
                        SharedUtil.showSharedDialog(mContext, title, summary, "", null, imgUrl, html, html,new PlatformActionListener() {
                            @Override
                            public void onError(Platform platform, int action, Throwable throwable) {
                                throwable.printStackTrace();
                                if(throwable.toString().contains("NotExist")){
                                    runOnUiThread(new Runnable() { @Override public void run() {//提示须在UI线程中显示
                                    Toast.makeText(mContext, "请安装客户端", Toast.LENGTH_SHORT).show();
                                    }});
                                }else{
                                    runOnUiThread(new Runnable() { @Override public void run() {
                                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    }});
                                }
                            }

                            @Override
                            public void onComplete(Platform platform, int action,
                                                   HashMap<String, Object> result) {
                                Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                LogUtil.d(TAG, "分享成功");
                            }

                            @Override
                            public void onCancel(Platform platform, int action) {
                                LogUtil.d(TAG, "分享取消");
                            }
                        }, true);
                        }});
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The same fixed string goes back to page script whatever the outcome, including after
            // a JSON error.
            return "123";

        }
    }
}
