/*
 * Feedback screen with a text box, a back button and a send button. Sending checks the trimmed
 * text and posts userId, token and content to the feedback path on the server. The server's msg is
 * shown as a toast, and the screen closes only when success reads "true".
 */
package com.peldania.peldania.my;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.main.utils.SharedUtil;
import com.peldania.peldania.my.utils.ReplacedUserId;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 意见反馈，提交到 HttpUrl.commitFeedback
 */
public class FeedBack extends BaseStatisticActivity implements View.OnClickListener {

    /**
     * Kept so the anonymous callback can show toasts against this activity.
     */
    private Context mContext;
    private EditText feedback_content_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_feedback);
        feedback_content_et = (EditText) findViewById(R.id.feedback_content_et);
        findViewById(R.id.feedback_back).setOnClickListener(this);
        findViewById(R.id.feedback_send_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_back:
                finish();
                break;
            case R.id.feedback_send_btn:
                commitFeedback();
                break;
        }
    }

    private void commitFeedback() {
        // Trimming makes input that is only whitespace count as empty, so no request is sent for
        // it.
        String content = feedback_content_et.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(mContext, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        String userId = SharedUtil.getString(mContext, "userId");
        // The feedback path template and the stored userId go to ReplacedUserId.Replaced, and the
        // result is appended to the server address.
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + ReplacedUserId.Replaced(HttpUrl.commitFeedback, userId));
        Map<String, String> bMap = new HashMap<>();
        bMap.put("userId", userId);
        bMap.put("token", SharedUtil.getString(mContext, "token"));
        bMap.put("content", content);
        try {
            // Params.getParams gets the map before it is copied into the request. An encoding
            // exception is only printed, and the request is still sent.
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Every entry left in the map after getParams becomes a body parameter.
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The msg toast shows before success is read. If success is missing, the toast
                    // still appears, the JSONException is printed and the screen stays open.
                    Toast.makeText(mContext, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    // org.json's getString turns a boolean true into "true", so either a string or
                    // a boolean success closes the screen.
                    if ("true".equals(jsonObject.getString("success"))) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or HTTP failure only shows a toast; the typed text is kept so the user
                // can send again.
                Toast.makeText(mContext, "提交反馈异常", Toast.LENGTH_SHORT).show();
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
