/*
 * onCreate builds an adapter with no data and an empty view, wires the item and back clicks, then
 * starts one GET request. Its callback parses the JSON and fills the adapter, after which the list
 * replaces the empty view. Tapping an item sets the result and finishes; the back button finishes
 * without setting a result.
 */
package com.peldania.peldania.money;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.peldania.peldania.R;
import com.peldania.peldania.entity.KaJuan;
import com.peldania.peldania.main.adapter.CommonAdapter;
import com.peldania.peldania.main.adapter.CommonViewHolder;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.main.utils.SharedUtil;
import com.peldania.peldania.my.HttpUrl;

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
 * 选择还款券：列出可用的还款券（type "1"），点中的一张以 resultCode 1、"model" 带回 RepaymentBillPayActivity
 */
public class HuanKuanJuanActivity extends BaseStatisticActivity {

    private Context mContext;
    private ListView huankuanjuan_lv;
    private CommonAdapter<KaJuan> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_huankuanjuan);
        huankuanjuan_lv = (ListView) findViewById(R.id.huankuanjuan_lv);
        // The empty view shows until the request fills the adapter, and stays if the request fails
        // or the filtered list is empty.
        huankuanjuan_lv.setEmptyView(findViewById(R.id.huankuanjuan_empty));
        // Starts with null data; each row shows only the coupon title in text1.
        adapter = new CommonAdapter<KaJuan>(mContext, null, android.R.layout.simple_list_item_1) {
            @Override
            public void convert(CommonViewHolder helper, KaJuan item) {
                helper.setText(android.R.id.text1, item.getTitle());
            }
        };
        huankuanjuan_lv.setAdapter(adapter);
        huankuanjuan_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("model", adapter.getItem(position));
                // The custom code 1 is used here, so the caller must check for 1 rather than
                // RESULT_OK.
                setResult(1, intent);
                finish();
            }
        });
        findViewById(R.id.huankuanjuan_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        requestKaJuan();
    }

    /**
     * 获取卡券，只留还款券
     */
    private void requestKaJuan() {
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.kajuan);
        Map<String, String> bMap = new HashMap<>();
        bMap.put("userId", SharedUtil.getString(mContext, "userId"));
        bMap.put("token", SharedUtil.getString(mContext, "token"));
        bMap.put("type", "1");
        // pageNum is fixed at "1" and no further page is ever requested.
        bMap.put("pageNum", "1");
        try {
            // Params.getParams receives the map before its entries are copied into the request, so
            // whatever it leaves in the map is what gets sent; on UnsupportedEncodingException the
            // trace is printed and the request still goes out.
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
                    JSONObject obj = new JSONObject(result);
                    // Only a true success flag updates the list; a false flag leaves the adapter's
                    // data as it was, and a missing key ends in the JSONException catch.
                    if (obj.getBoolean("success")) {
                        JSONArray data = obj.getJSONArray("data");
                        List<KaJuan> list = new ArrayList<>();
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            KaJuan kaJuan = gson.fromJson(data.getJSONObject(i).toString(), KaJuan.class);
                            // The type is checked again on the client, so any item returned with
                            // another type is dropped.
                            if ("1".equals(kaJuan.getType())) {
                                list.add(kaJuan);
                            }
                        }
                        adapter.setMDatas(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only printed; the empty view stays on screen.
                ex.printStackTrace();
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
