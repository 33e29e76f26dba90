/*
 * Shows the details of one bill. On creation it binds the views, attaches click handlers and sends
 * a GET request whose path carries the bill id from the launching intent, plus the stored userId
 * and token. When the reply's success flag is the string "true", the nested data object fills the
 * text views, its recordId is saved to shared preferences and its status picks the tip image. A
 * JSON error in the reply shows a short toast instead.
 */
package com.peldania.peldania.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.main.utils.SharedUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的帐单详情页面
 */
public class MyBillInfoActivity extends BaseStatisticActivity implements View.OnClickListener {

    /**
     * Views bound by initView; initView must run before initEvent, because initEvent attaches
     * listeners to these and starts the request whose callback writes into them.
     */
    private ImageView Billinfo_back;
    private TextView currentStage;
    private TextView totalStage;
    private TextView repayDate;
    private Button repay_button;
    private TextView recordDays;
    private TextView baseRepayAmt;
    private TextView totalLoan;
    private TextView borrowDate;
    /**
     * Set in onCreate before the request starts; used for shared preferences and for the toast in
     * the callback.
     */
    private Context mContext;
    private ImageView tip_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_wodezhangdaninfo);
        initView();
        initEvent();
        initData();
    }


    private void initView() {
        Billinfo_back = (ImageView) findViewById(R.id.Billinfo_back);
        tip_img = (ImageView) findViewById(R.id.tip_img);
        recordDays = (TextView) findViewById(R.id.recordDays);
        baseRepayAmt = (TextView) findViewById(R.id.baseRepayAmt);
        totalLoan = (TextView) findViewById(R.id.totalLoan);
        borrowDate = (TextView) findViewById(R.id.borrowDate);
        currentStage = (TextView) findViewById(R.id.currentStage);
        totalStage = (TextView) findViewById(R.id.totalStage);
        repayDate = (TextView) findViewById(R.id.repayDate);
        repay_button = (Button) findViewById(R.id.repay_button);
    }

    private void initEvent() {
        Billinfo_back.setOnClickListener(this);
        repay_button.setOnClickListener(this);
        getBillInfo();
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        // The back image finishes the activity; every other id reaches default and has no effect.
        switch (v.getId()) {


            case R.id.Billinfo_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取与服务器交互
     */

    private void getBillInfo() {
        // The id arrives as an intent extra; if it is absent, recordId is null and the placeholder
        // replacement below receives null.
        String recordId = getIntent().getStringExtra("bill_id");
        // The list holds one template, so the loop runs once and billUrl is that template with
        // each "{recordId}" replaced by the id. For example ".../{recordId}" with id "42" gives
        // ".../42". Commons-lang StringUtils.replace returns the text unchanged when the
        // replacement is null, so a missing extra leaves the placeholder in the path.
        List<String> strs = new ArrayList<>();
        strs.add(HttpUrl.Billinfo);
        String recordIdPlaceholder = "{recordId}";
        String billUrl = null;
        for (String str : strs) {
            billUrl = StringUtils.replace(str, recordIdPlaceholder, recordId);

        }
        // The resolved path is appended to the service base address.
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + billUrl);
        Map<String, String> bMap = new HashMap<>();
        bMap.put("userId", SharedUtil.getString(mContext, "userId"));
        bMap.put("token", SharedUtil.getString(mContext, "token"));
        try {
            // The map goes through Params.getParams before its entries are copied into the
            // request, so whatever that call leaves in the map is what is sent. An encoding
            // failure is only printed, and the copy below still runs.
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        x.http().get(params, new Callback.ProgressCallback<String>() {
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

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // data is read before success is checked, so a reply that has no "data" key
                    // throws here and gets the catch's message, even on failure.
                    String data = jsonObject.getString("data");//里面包対象的json
                    String state = jsonObject.getString("success");
                    // The flag is compared as a string. A reply with any value other than "true"
                    // leaves every view unchanged and shows no message.
                    if ("true".equals(state)) {
                        JSONObject dataJson = new JSONObject(data);
                        String recordId = dataJson.getString("recordId");
                        // Stored under the preference key "recordId", replacing any earlier value.
                        SharedUtil.putString(mContext, "recordId", recordId);
                        String days = dataJson.getString("days");
                        recordDays.setText(days);
                        baseRepayAmt.setText(dataJson.getString("baseRepayAmt"));
                        // Only the total loan gets the yuan suffix; the other fields are shown as
                        // the server sends them.
                        totalLoan.setText(dataJson.getString("totalLoan") + "元");
                        borrowDate.setText(dataJson.getString("borrowDate"));
                        currentStage.setText(dataJson.getString("currentStage"));
                        totalStage.setText(dataJson.getString("totalStage"));
                        repayDate.setText(dataJson.getString("repayDate"));
                        // getInt throws when status is missing or not numeric, which reaches the
                        // toast after the texts above are already set. Status 1 and -1 each pick
                        // their image; any other value leaves tip_img as the layout set it.
                        int status = dataJson.getInt("status");
                        if (status == 1) {
                            tip_img.setImageResource(R.mipmap.ic_daihai_2x);
                        } else if (status == -1) {
                            tip_img.setImageResource(R.mipmap.ic_yvqi_2x);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "获取账单详情异常", Toast.LENGTH_SHORT).show();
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

            }
        });
    }
}
