/*
 * Contact verification screen that collects parent, roommate and emergency contact names and
 * phones, plus a QQ number. It refuses to send while any of these is blank, and otherwise posts
 * them to the contact endpoint together with the stored userId and token. On a success reply it
 * opens the face verification screen and closes itself. A failure reply shows the server message,
 * and back closes the screen without sending.
 */
package com.peldania.peldania.credit.LianXiRenRenZhen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.peldania.peldania.R;
import com.peldania.peldania.credit.ShiPinYanZhen.ShiPinYanZhenActivity2;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.LogUtil;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.main.utils.SharedUtil;
import com.peldania.peldania.my.HttpUrl;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 联系人认证：父母、室友、紧急联系人的姓名和电话，以及 QQ；提交成功后进入人脸认证
 */
public class LianXiRenRenZhengActivity2 extends BaseStatisticActivity implements View.OnClickListener {
    private String TAG = getClass().getSimpleName();
    private Context context;
    /**
     * These seven input fields are looked up in onCreate, so submit relies on onCreate having run.
     */
    private EditText parentName, parentMobile, roommateName, roommateMobile, emergencyName, emergencyMobile, qq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lianxiren);
        context = this;
        parentName = (EditText) findViewById(R.id.lianxiren_parentName);
        parentMobile = (EditText) findViewById(R.id.lianxiren_parentMobile);
        roommateName = (EditText) findViewById(R.id.lianxiren_roommateName);
        roommateMobile = (EditText) findViewById(R.id.lianxiren_roommateMobile);
        emergencyName = (EditText) findViewById(R.id.lianxiren_emergencyName);
        emergencyMobile = (EditText) findViewById(R.id.lianxiren_emergencyMobile);
        qq = (EditText) findViewById(R.id.lianxiren_qq);
        findViewById(R.id.more_back).setOnClickListener(this);
        findViewById(R.id.lianxiren_submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_back:
                finish();
                break;
            case R.id.lianxiren_submit_btn:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 七项都填了才提交联系人信息
     */
    private void submit() {
        // LinkedHashMap keeps insertion order, so the blank check and the body parameters both
        // follow the field order above.
        Map<String, String> bMap = new LinkedHashMap<String, String>();
        bMap.put("parentName", parentName.getText().toString().trim());
        bMap.put("parentMobile", parentMobile.getText().toString().trim());
        bMap.put("roommateName", roommateName.getText().toString().trim());
        bMap.put("roommateMobile", roommateMobile.getText().toString().trim());
        bMap.put("emergencyName", emergencyName.getText().toString().trim());
        bMap.put("emergencyMobile", emergencyMobile.getText().toString().trim());
        bMap.put("qq", qq.getText().toString().trim());
        // Values are trimmed first, so a field holding only spaces counts as blank. The first
        // blank field stops the submit with a single toast.
        for (String value : bMap.values()) {
            if (TextUtils.isEmpty(value)) {
                Toast.makeText(context, "请完善所有信息", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // userId and token are added after the blank check, so they are never checked here and are
        // sent as stored.
        bMap.put("userId", SharedUtil.getString(context, "userId"));
        bMap.put("token", SharedUtil.getString(context, "token"));
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.contact);
        try {
            // Params.getParams is applied to the whole map, including userId and token, before the
            // entries are copied into the body. If it throws, the error is only printed and the
            // request is still posted.
            Params.getParams(bMap);
            for (String key : bMap.keySet()) {
                params.addBodyParameter(key, bMap.get(key));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(TAG, "提交联系人信息result-->" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optBoolean gives false when success is missing, so such a reply takes the
                    // failure branch.
                    if (jsonObject.optBoolean("success")) {
                        startActivity(new Intent(context, ShiPinYanZhenActivity2.class));
                        // Finishing removes this screen, so pressing back from face verification
                        // does not return to the filled form.
                        finish();
                    } else {
                        Toast.makeText(context, jsonObject.optString("msg", "提交失败"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only printed; the user sees no toast and stays
                    // on the form.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "提交失败，请重试", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
