/*
 * Shows the loan agreement for the amount and term saved by FeiLvChaXunActivity and submits the
 * loan when the user agrees. initEvent sets the button listeners and then fetches the agreement
 * HTML with getHtml5, which loads it into the WebView. Agree disables itself and calls
 * submitCommand; disagree closes the page. Both requests send userId, token, the amount and term
 * read from SharedUtil under nowmenoy and nowmonth, and the useFreeCoupon flag from the launching
 * intent, to paths built by passing the userId to ReplacedUserId.Replaced.
 */
package com.peldania.peldania.money;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.utils.ReplacedUserId;
import com.peldania.peldania.main.utils.SharedUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MenoyPopWindown extends BaseStatisticActivity implements View.OnClickListener {
    private WebView pop_webview;
    private WebSettings mWebSettings;
    private Button agree;
    private Button disagree;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_menoypopwindown);
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        pop_webview = (WebView) findViewById(R.id.pop_webview);
        agree = (Button) findViewById(R.id.agree);
        disagree = (Button) findViewById(R.id.disagree);

        mWebSettings = pop_webview.getSettings();
        // 开启JavaScript支持
        mWebSettings.setJavaScriptEnabled(true);
        // 不显示内置的缩放控件
        mWebSettings.setBuiltInZoomControls(false);
        // 关闭轻触模式
        mWebSettings.setLightTouchEnabled(false);
        // 设置WebView是否支持变焦,true是支持
        mWebSettings.setSupportZoom(true);
        // 关闭触觉反馈
        pop_webview.setHapticFeedbackEnabled(false);

    }

    private void initEvent() {
        agree.setOnClickListener(this);
        disagree.setOnClickListener(this);
        // Called after both listeners are set, so agree can be pressed before the agreement has
        // loaded.
        getHtml5();
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.disagree:
                finish();
                break;

            case R.id.agree:
                // 只提交一次：请求结束后本页关闭
                agree.setEnabled(false);
                submitCommand();
                break;
        }
    }

    /**
     * Posts the loan with the saved amount and term; the page closes in onFinished whatever the
     * outcome.
     */
    public void submitCommand() {
        String userId = SharedUtil.getString(mContext, "userId");
        String token = SharedUtil.getString(mContext, "token");
        String loanAmount = SharedUtil.getString(mContext, "nowmenoy");
        String cycle = SharedUtil.getString(mContext, "nowmonth");

        String replaced = ReplacedUserId.Replaced(HttpUrl.submitLoan, userId);
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + replaced);
        Map<String, String> bMap = new HashMap<>();
        bMap.put("userId", userId);
        bMap.put("token", token);
        bMap.put("loanAmount", loanAmount);
        bMap.put("cycle", cycle);
        // Without the extra this defaults to false, so the coupon is not used.
        if (getIntent().getBooleanExtra("useFreeCoupon", false)) {
            bMap.put("useFreeCoupon", "true");
        } else {
            bMap.put("useFreeCoupon", "false");
        }

        // A failure inside Params.getParams is only printed; the request is still sent with the
        // map as it then stands.
        try {
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag", "借款params=" + params);

        x.http().post(params, new Callback.ProgressCallback<String>() {

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long l, long l1, boolean b) {
            }

            @Override
            public void onSuccess(String result) {
                // A null body shows nothing, though the page still closes in onFinished.
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String success = json.getString("success");
                        String msg = json.getString("msg");
                        Log.e("tag","借款完成后的msg="+msg);
                        // Both branches toast the server's msg, so the value of success changes
                        // nothing the user sees.
                        if ("success".equals(success)) {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed body is only printed; the page then closes with no message
                        // shown.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(mContext, "网络连接异常，借款未提交", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancellation, so the screen
                // closes once any outcome of the submit arrives.
                finish();
            }
        });
    }

    /**
     * Requests the agreement HTML for the current amount, term and coupon choice, with the same
     * parameters as submitCommand plus action 5000_001.
     */
    private void getHtml5() {
        String userId = SharedUtil.getString(mContext, "userId");
        String token = SharedUtil.getString(mContext, "token");
        String loanAmount = SharedUtil.getString(mContext, "nowmenoy");
        String cycle = SharedUtil.getString(mContext, "nowmonth");

        String replaced = ReplacedUserId.Replaced(HttpUrl.agreement, userId);

        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort+replaced);
        Map<String, String> bMap = new HashMap<>();
        bMap.put("userId", userId);
        bMap.put("token", token);
        bMap.put("loanAmount", loanAmount);
        bMap.put("cycle", cycle);
        if (getIntent().getBooleanExtra("useFreeCoupon", false)) {
            bMap.put("useFreeCoupon", "true");
        } else {
            bMap.put("useFreeCoupon", "false");
        }
        bMap.put("action", "5000_001");
        try {
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }

        Log.e("tag","请求合同的params="+params);
        x.http().post(params, new Callback.ProgressCallback<String>() {

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long l, long l1, boolean b) {
            }

            @Override
            public void onSuccess(String result) {
                Log.e("tag","请求个合同接口的result="+result);
                try {
                    JSONObject json = new JSONObject(result);
                    Log.e("tag","请求个合同接口的json="+json);
                    String success = json.getString("success");
                    String data = json.getString("data");
                    // Only the string "true" counts as success; the data field holds the HTML,
                    // loaded as text/html in UTF-8.
                    if ("true".equals(success)) {
                        pop_webview.loadDataWithBaseURL("",data, "text/html","UTF-8","");
                    } else {
                        // Shows the server's msg when present, otherwise a generic failure text.
                        Toast.makeText(mContext, json.optString("msg", "获取服务器数据失败"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // Also reached when success or data is missing from the response.
                    Toast.makeText(mContext, "获取服务器数据失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The WebView stays empty while agree remains enabled.
                Toast.makeText(mContext, "网络连接异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });

    }
}
