/*
 * Shows the current user's share history in a list: onCreate attaches an adapter with no initial
 * data and immediately posts a request built from the stored userId. When success is the string
 * true, the data field is parsed with Gson into ShareHistoryBean items and handed to the adapter.
 * Any other value shows the server message. Request failures are ignored, leaving the list as it
 * was.
 */
package com.peldania.peldania.my;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldania.peldania.R;
import com.peldania.peldania.main.adapter.CommonAdapter;
import com.peldania.peldania.main.adapter.CommonViewHolder;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.bean.ShareHistoryBean;
import com.peldania.peldania.my.utils.ReplacedUserId;
import com.peldania.peldania.main.utils.SharedUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShareHistoryActivity extends BaseStatisticActivity {

    ListView listView;
    CommonAdapter<ShareHistoryBean> adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_history);
        listView = (ListView) findViewById(R.id.activity_share_history_lv);
        // Starts with null data. convert binds nothing, so each row shows its layout without item
        // values.
        adapter = new CommonAdapter<ShareHistoryBean>(this, null, R.layout.item_activity_share_history) {
            @Override
            public void convert(CommonViewHolder helper, ShareHistoryBean item) {

            }
        };
        listView.setAdapter(adapter);
        requestData();
    }

    private void requestData() {
        String userId = SharedUtil.getString(this, "userId");
        // The userId saved in SharedUtil is placed into the shareHistory path by ReplacedUserId
        // before the service base is prefixed.
        String replaced = ReplacedUserId.Replaced(HttpUrl.shareHistory, userId);
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + replaced);
        Map<String, String> bMap = new HashMap<String, String>();
        bMap.put("pageNum", "0");
        bMap.put("pageSize", "0");
        try {
            // The map is handed to Params.getParams before its entries are copied into the body.
            // An encoding failure is only printed, so the request is still sent.
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag", "邀请好友URLparams=" + params);
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                        // optString returns an empty string for a missing key instead of throwing,
                        // so a reply without success falls into the else branch and shows msg,
                        // possibly empty.
                        String success = json.optString("success");
                        String msg = json.optString("msg");
                        if ("true".equals(success)) {
                            String data = json.optString("data");
                            // data is read as text and parsed as a list, with the TypeToken
                            // supplying the generic element type that Gson cannot infer from the
                            // class alone.
                            List<ShareHistoryBean> list = new Gson().fromJson(data,
                                    new TypeToken<List<ShareHistoryBean>>() {
                                    }.getType());
                            adapter.setMDatas(list);
                        } else {
                            Toast.makeText(ShareHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
