/*
 * Coupon screen. It fetches the first page of coupons of type "1" with the saved userId and token.
 * Each entry of the "data" array becomes a row with the coupon's title and a label chosen by its
 * type. A SimpleAdapter shows the rows, and the empty view covers loading, failures and an empty
 * result.
 */
package com.peldania.peldania.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.peldania.peldania.R;
import com.peldania.peldania.entity.KaJuan;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.main.utils.SharedUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的卡券（HttpUrl.kajuan，type "1"：可用的券）
 */
public class WodeCaJuanActivity extends BaseStatisticActivity {

    /**
     * Used for the adapter and SharedUtil inside the HTTP callback.
     */
    private Context mContext;
    private ListView cajuan_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_wodecajuan);
        cajuan_list = (ListView) findViewById(R.id.cajuan_list);
        // Visible until an adapter with rows is set.
        cajuan_list.setEmptyView(findViewById(R.id.cajuan_empty));
        findViewById(R.id.cajuan_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getKaJuan();
    }

    private void getKaJuan() {
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.kajuan);
        Map<String, String> bMap = new HashMap<>();
        bMap.put("userId", SharedUtil.getString(mContext, "userId"));
        bMap.put("token", SharedUtil.getString(mContext, "token"));
        // The type is fixed at "1" and only page 1 is requested, so coupons beyond the first page
        // are not shown.
        bMap.put("type", "1");
        bMap.put("pageNum", "1");
        try {
            // An encoding exception is only printed; the request is still made.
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
                    // getBoolean accepts a boolean or a "true"/"false" string; a missing key
                    // throws and is printed.
                    if (jsonObject.getBoolean("success")) {
                        // "data" must be a JSON array here; anything else throws, and the empty
                        // view remains.
                        JSONArray data = jsonObject.getJSONArray("data");
                        List<Map<String, String>> rows = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            KaJuan kaJuan = new Gson().fromJson(data.getJSONObject(i).toString(), KaJuan.class);
                            Map<String, String> row = new HashMap<>();
                            row.put("title", kaJuan.getTitle());
                            // Only type "2" gets the first label; any other value, null included,
                            // gets the second.
                            row.put("type", "2".equals(kaJuan.getType()) ? "免息券" : "还款券");
                            rows.add(row);
                        }
                        // The "title" and "type" keys fill the first and second lines of the
                        // platform two-line item.
                        cajuan_list.setAdapter(new SimpleAdapter(mContext, rows, android.R.layout.simple_list_item_2,
                                new String[]{"title", "type"}, new int[]{android.R.id.text1, android.R.id.text2}));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors are silent; the empty view stays.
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
