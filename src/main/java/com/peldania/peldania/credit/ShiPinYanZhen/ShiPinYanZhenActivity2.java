/*
 * Face verification screen that shows the portrait whose file path is stored under portraitImg. It
 * uploads that image as a multipart post together with userId and token. Success is accepted only
 * when the reply has success true and a non-empty data.faceToken; it then returns to HomeActivity
 * on tab 1 and closes. Without a stored portrait it asks the user to scan the ID card first.
 */
package com.peldania.peldania.credit.ShiPinYanZhen;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.HomeActivity;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.LogUtil;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.main.utils.SharedUtil;
import com.peldania.peldania.my.HttpUrl;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 人脸认证：上传扫描身份证时保存的头像（偏好 "portraitImg" 存其文件路径），服务器回 faceToken 后回到首页的信用页签
 */
public class ShiPinYanZhenActivity2 extends BaseStatisticActivity implements View.OnClickListener {
    private String TAG = getClass().getSimpleName();
    private Context context;
    private File portrait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipin);
        context = this;
        String path = SharedUtil.getString(context, "portraitImg");
        // The path is read once here. A blank path leaves portrait null, which submit treats the
        // same as a missing file.
        portrait = TextUtils.isEmpty(path) ? null : new File(path);
        // The preview is drawn only when the file exists; otherwise the layout's own image stays.
        if (portrait != null && portrait.exists()) {
            ((ImageView) findViewById(R.id.shipin_portrait_img)).setImageBitmap(BitmapFactory.decodeFile(path));
        }
        findViewById(R.id.more_back).setOnClickListener(this);
        findViewById(R.id.shipin_submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_back:
                finish();
                break;
            case R.id.shipin_submit_btn:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Existence is checked again because the file may have been removed since onCreate.
        if (portrait == null || !portrait.exists()) {
            Toast.makeText(context, "请先扫描身份证", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.face);
        Map<String, String> bMap = new HashMap<String, String>();
        bMap.put("userId", SharedUtil.getString(context, "userId"));
        bMap.put("token", SharedUtil.getString(context, "token"));
        try {
            // Only the text fields go through Params.getParams. The image file is added
            // afterwards, so it is not part of that map.
            Params.getParams(bMap);
            for (String key : bMap.keySet()) {
                params.addBodyParameter(key, bMap.get(key));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.addBodyParameter("image", portrait);
        // Multipart is needed so the File body parameter is sent as an upload rather than as a
        // plain form value.
        params.setMultipart(true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(TAG, "人脸认证result-->" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // A success reply without a data object or a faceToken falls to the else
                    // branch, which shows msg or the default failure text.
                    if (jsonObject.optBoolean("success") && data != null
                            && !TextUtils.isEmpty(data.optString("faceToken"))) {
                        Toast.makeText(context, "认证成功", Toast.LENGTH_SHORT).show();
                        //回到首页的信用页签（清掉其上的认证页面）
                        startActivity(new Intent(context, HomeActivity.class).putExtra("tab", 1)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        finish();
                    } else {
                        Toast.makeText(context, jsonObject.optString("msg", "认证失败"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A non-JSON reply is only printed; no toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "认证失败，请重试", Toast.LENGTH_SHORT).show();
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
