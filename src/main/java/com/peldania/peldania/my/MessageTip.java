/*
 * Notice list screen loaded once on creation. It makes a GET to the notices path without user
 * fields. On success, Gson turns the "data" array into MessageTipBean.voList items for
 * MessageTipAdapter. The empty view stays visible until an adapter with items is set.
 */
package com.peldania.peldania.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.adapter.MessageTipAdapter;
import com.peldania.peldania.my.bean.MessageTipBean;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 消息公告（HttpUrl.notices，不需登录）
 */
public class MessageTip extends BaseStatisticActivity {

    private ListView messagetip_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagetip);
        messagetip_list = (ListView) findViewById(R.id.messagetip_list);
        // An AdapterView shows this view while its adapter is null or empty, which covers both the
        // loading state and failures.
        messagetip_list.setEmptyView(findViewById(R.id.messagetip_empty));
        findViewById(R.id.messagetip_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getNotices();
    }

    private void getNotices() {
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.notices);
        Map<String, String> bMap = new HashMap<>();
        try {
            // Called on an empty map; an encoding exception is only printed.
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("success"))) {
                        // The JSON array's text is parsed again by Gson. A TypeToken is needed
                        // because the list's element type is erased at runtime.
                        List<MessageTipBean.voList> list = new Gson().fromJson(jsonObject.getString("data"),
                                new TypeToken<List<MessageTipBean.voList>>() {
                                }.getType());
                        // A new adapter is created on each successful load.
                        messagetip_list.setAdapter(new MessageTipAdapter(list, MessageTip.this));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors are silent; the empty view remains.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
