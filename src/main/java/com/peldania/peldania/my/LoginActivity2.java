/*
 * Login screen. After a non-empty mobile and password, it posts them to the login path. On success
 * it saves success, userId, token and mobile from "data" into SharedUtil. It then removes the
 * saved "code" key and closes. Other screens read these keys: FeedBack, TiXianJiLuActivity and
 * WodeCaJuanActivity send userId and token, and PersonMessageActivity shows the mobile and clears
 * the keys on logout.
 */
package com.peldania.peldania.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.main.utils.SharedUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登录界面（HttpUrl.login），成功后保存 userId、token、mobile
 */
public class LoginActivity2 extends BaseStatisticActivity implements View.OnClickListener {

    /**
     * Used for toasts and SharedUtil calls inside the HTTP callback.
     */
    private Context mContext;
    private EditText login_mobile_et, login_password_et;
    private Button login_button_btn;
    private TextView login_regist_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_login2);
        login_mobile_et = (EditText) findViewById(R.id.login_mobile_et);
        login_password_et = (EditText) findViewById(R.id.login_password_et);
        login_button_btn = (Button) findViewById(R.id.login_button_btn);
        login_regist_tv = (TextView) findViewById(R.id.login_regist_tv);
        login_button_btn.setOnClickListener(this);
        login_regist_tv.setOnClickListener(this);
        findViewById(R.id.login_back_iv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back_iv:
                finish();
                break;
            case R.id.login_regist_tv:
                // 注册成功后注册界面会重新打开登录界面
                startActivity(new Intent(LoginActivity2.this, RegistActivity.class));
                // Closing here keeps the login screen off the back stack while registration runs.
                finish();
                break;
            case R.id.login_button_btn:
                login();
                break;
        }
    }

    /**
     * 登录，成功后保存登录信息
     */
    private void login() {
        // The mobile is trimmed but the password is not, so spaces in a password are sent as
        // typed.
        String mobile = login_mobile_et.getText().toString().trim();
        String password = login_password_et.getText().toString();
        // Both fields must be non-empty before any request is made.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            Toast.makeText(mContext, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.login);
        Map<String, String> bMap = new HashMap<>();
        bMap.put("mobile", mobile);
        bMap.put("password", password);
        try {
            // An encoding exception is only printed, and the request is still posted.
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.optString("msg");
                    // org.json's getString returns "true" for both a boolean and a string true.
                    if ("true".equals(jsonObject.getString("success"))) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Each put runs in order. If "data" lacks a field, the keys written before
                        // it stay saved, and the JSONException handler leaves the screen open.
                        SharedUtil.putString(mContext, "success", "true");
                        SharedUtil.putString(mContext, "userId", data.getString("userId"));
                        SharedUtil.putString(mContext, "token", data.getString("token"));
                        SharedUtil.putString(mContext, "mobile", data.getString("mobile"));
                        // 旧的"1000"（登录失效）不再有效，否则"我的"页面会再次打开登录
                        SharedUtil.clearData(mContext, "code");
                        // Falls back to a fixed success text when the server sends no msg.
                        Toast.makeText(mContext, TextUtils.isEmpty(msg) ? "登录成功" : msg, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // On failure the server's msg is shown as it is, even if empty.
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Covers network and HTTP errors; the typed fields are kept.
                Toast.makeText(mContext, "登录异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
