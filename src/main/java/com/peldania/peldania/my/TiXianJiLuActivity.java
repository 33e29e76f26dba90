/*
 * Paged withdrawal-record list backed by the treasure path. loadData makes a GET with userId,
 * token and pageNum. Page 1 replaces the shared list, and later pages append to it. currPage
 * advances only when a page returns records. Pull down reloads page 1, and pull up asks for the
 * page after currPage. onFinished stops the refresh indicator whatever the outcome.
 */
package com.peldania.peldania.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.peldania.peldania.R;
import com.peldania.peldania.adapter.WithDrawRecordSimpleAdapter;
import com.peldania.peldania.entity.WithDrawRecord;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.main.utils.SharedUtil;
import com.peldania.peldania.my.utils.ReplacedUserId;
import com.peldania.peldania.widget.library.PullToRefreshBase;
import com.peldania.peldania.widget.library.PullToRefreshListView;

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
 * 提现记录：与我的财富相同的 treasure 接口（data.records），下拉重新加载，上拉加载下一页
 */
public class TiXianJiLuActivity extends BaseStatisticActivity {

    private PullToRefreshListView tixianjilu_list;
    /**
     * Shared with the adapter. loadData changes it in place and then calls notifyDataSetChanged,
     * so it must not be replaced with another list.
     */
    private List<WithDrawRecord> withDrawlist = new ArrayList<>();
    private WithDrawRecordSimpleAdapter adapter;
    /** 从 1 开始的页码 */
    private int currPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixianjilu);
        findViewById(R.id.tixianjilu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new WithDrawRecordSimpleAdapter(this, withDrawlist);
        tixianjilu_list = (PullToRefreshListView) findViewById(R.id.tixianjilu_list);
        // BOTH enables pull-down and pull-up gestures, which lead to the two callbacks below.
        tixianjilu_list.setMode(PullToRefreshBase.Mode.BOTH);
        tixianjilu_list.setAdapter(adapter);
        tixianjilu_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With currPage 2 this asks for page 3. If page 3 comes back empty, currPage stays
                // 2 and the next pull asks for 3 again.
                loadData(currPage + 1);
            }
        });
        // The first load happens without a gesture.
        loadData(1);
    }

    /**
     * Final so the callback can tell which page it is handling.
     */
    private void loadData(final int page) {
        String userId = SharedUtil.getString(this, "userId");
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + ReplacedUserId.Replaced(HttpUrl.treasure, userId));
        Map<String, String> bMap = new HashMap<>();
        bMap.put("userId", userId);
        bMap.put("token", SharedUtil.getString(this, "token"));
        bMap.put("pageNum", String.valueOf(page));
        try {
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
                    // org.json's getBoolean accepts a boolean or the strings "true" and "false".
                    if (obj.getBoolean("success")) {
                        JSONArray records = obj.getJSONObject("data").getJSONArray("records");
                        // 第 1 页替换已有记录；之后的空页不改变页码
                        if (page == 1) {
                            withDrawlist.clear();
                        }
                        // For example, page 1 always sets currPage to 1, page 3 with two records
                        // sets it to 3, and page 3 with none leaves it as it was.
                        if (page == 1 || records.length() > 0) {
                            currPage = page;
                        }
                        Gson gson = new Gson();
                        for (int i = 0; i < records.length(); i++) {
                            // Each record object is turned back into text and mapped by Gson to
                            // WithDrawRecord.
                            withDrawlist.add(gson.fromJson(records.getJSONObject(i).toString(), WithDrawRecord.class));
                        }
                        // Shown only when the list is still empty after this page.
                        findViewById(R.id.tixianjilu_empty).setVisibility(withDrawlist.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the pull indicator is
                // cleared in every case.
                if (tixianjilu_list.isRefreshing()) {
                    tixianjilu_list.onRefreshComplete();
                }
            }
        });
    }
}
