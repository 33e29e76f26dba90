/*
 * Loads the user's current repayment installment from the server and shows it, with a fallback
 * empty view when there is none. onCreate binds the views, then starts one asynchronous POST; its
 * success callback parses the JSON, fills the labels from a StageEntity, and stores that entity as
 * the tag of the pay button. The same activity handles the clicks. The pay button starts disabled
 * and is enabled only after a bill loads. Its click reads the tagged entity back and forwards the
 * order number, record id and amount due to RepaymentBillPayActivity.
 */
package com.peldania.peldania.money;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.LogUtil;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.utils.ReplacedUserId;
import com.peldania.peldania.main.utils.SharedUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One onClick serves the back icon, the current-bill link and the pay button, each registered in
 * findView.
 */
public class RepaymentBillDetailSyActivity extends BaseStatisticActivity implements View.OnClickListener {

    public static final String TAG = "RepaymentBillDetailActivity";
    private TextView activity_repayment_detail_tv;
    private TextView activity_repayment_days_tv;
    private TextView activity_repayment_borrow_money_value_tv;
    private TextView acitivity_repayment_borrow_time_value_tv;
    private TextView acitivity_repayment_borrow_money_state_tv;
    private TextView acitivity_repayment_repayment_time_value_tv;
    private TextView activity_repayment_status_overdue_tv;
    private ImageView activity_repayment_status_overdue_iv;
    private Button activity_repayment_submit_btn;
    /**
     * Set in onCreate and used for preferences, toasts and intents, including inside the network
     * callback.
     */
    Context context;
    /**
     * havenodata and the two linear layouts are always toggled in opposite directions: the layouts
     * show for a loaded bill, and havenodata shows when the server reports none.
     */
    private RelativeLayout havenodata;
    private LinearLayout zhanwushuju_lll,null_huank_ll;
    private TextView current_bill;
    private ImageView more_back;
    /**
     * findView must run before requestData, because the callback writes straight into the bound
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repayment_detail);
        context = this;
        findView();
        requestData();
    }

    /**
     * The pay button is disabled here so it cannot be tapped before a bill entity has been
     * attached as its tag.
     */
    private void findView() {
        activity_repayment_detail_tv = (TextView)findViewById(R.id.activity_repayment_detail_tv);
        activity_repayment_days_tv = (TextView)findViewById(R.id.activity_repayment_days_tv);
        activity_repayment_borrow_money_value_tv = (TextView)findViewById(R.id.activity_repayment_borrow_money_value_tv);
        acitivity_repayment_borrow_time_value_tv = (TextView)findViewById(R.id.acitivity_repayment_borrow_time_value_tv);
        acitivity_repayment_borrow_money_state_tv = (TextView)findViewById(R.id.acitivity_repayment_borrow_money_state_tv);
        acitivity_repayment_repayment_time_value_tv = (TextView)findViewById(R.id.acitivity_repayment_repayment_time_value_tv);
        activity_repayment_status_overdue_tv = (TextView)findViewById(R.id.activity_repayment_status_overdue_tv);
        activity_repayment_status_overdue_iv = (ImageView)findViewById(R.id.activity_repayment_status_overdue_iv);
        havenodata = (RelativeLayout)findViewById(R.id.havenodata1);
        null_huank_ll = (LinearLayout)findViewById(R.id.null_huank_ll);
        zhanwushuju_lll = (LinearLayout)findViewById(R.id.null_huank_lll);
        current_bill = (TextView)findViewById(R.id.current_bill);
        more_back = (ImageView)findViewById(R.id.more_back);
        more_back.setOnClickListener(this);

        activity_repayment_submit_btn = (Button)findViewById(R.id.activity_repayment_submit_btn);
        activity_repayment_submit_btn.setOnClickListener(this);
        current_bill.setOnClickListener(this);
        activity_repayment_submit_btn.setEnabled(false);
    }

    /**
     * The endpoint is built from HttpUrl.myRepayment and the stored userId. The same userId and
     * the stored token also go in the form body.
     */
    private void requestData() {
        String userId = SharedUtil.getString(context, "userId");
        String token = SharedUtil.getString(context,"token");
        String url = ReplacedUserId.Replaced(HttpUrl.myRepayment, userId);
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort +url);
        Map<String, String> bMap = new HashMap<String, String>();
        bMap.put("userId",userId);
        bMap.put("token",SharedUtil.getString(context,"token"));
        try {
            // If Params.getParams throws an encoding error, it is only printed, and the request is
            // still sent with the map as it stands.
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Every map entry becomes a form body parameter, so anything Params.getParams leaves in
        // the map is sent.
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag","repayment bills url="+params.getUri());
        // Only onSuccess and onError do any work. The other progress callbacks are required by the
        // interface and left empty.
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A null or empty body changes nothing, so the layout defaults stay and the button
                // stays disabled.
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.d("RepaymentBillsActivity", "result-->" + result);
                    try {
                        JSONObject json = new JSONObject(result);
                        // A missing or non-boolean "success", or a missing or null "data", shows
                        // the empty state.
                        boolean success = json.optBoolean("success", false);
                        if (success && !json.isNull("data")) {
                            null_huank_ll.setVisibility(View.VISIBLE);
                            zhanwushuju_lll.setVisibility(View.VISIBLE);
                            havenodata.setVisibility(View.GONE);
                            // "data" is present here; if it is not an object, Gson throws and the
                            // screen keeps whatever visibility was set just before.
                            String data = json.getString("data");
                            StageEntity entity = new Gson().fromJson(data,StageEntity.class);
                            // The shown amount is principal plus interest added exactly as
                            // decimals, e.g. 1000 + 12.5 prints "1012.5".
                            activity_repayment_detail_tv.setText(""+entity.getBaseRepayAmt().add(entity.getInterest()));
                            // This countdown text is set first so that the overdue branch below
                            // can overwrite it.
                            activity_repayment_days_tv.setText("距离下一次还款还有"+entity.getDays()+"天");
                            // totalLoan is a float concatenated as-is, so a loan of 5000 shows as
                            // "5000.0".
                            activity_repayment_borrow_money_value_tv.setText(""+entity.getTotalLoan());
                            acitivity_repayment_borrow_time_value_tv.setText(entity.getBorrowDate());
                            // For example, currentStage 3 and totalStage 6 produce "第3期待还款(总共6期)".
                            acitivity_repayment_borrow_money_state_tv.setText("第"+entity.getCurrentStage()+"期"+"待还款"+"(总共"+entity.getTotalStage()+"期)");
                            acitivity_repayment_repayment_time_value_tv.setText(entity.getRepayDate());
                            // The status codes are -1, 1, 2 and 0, and any other value falls to
                            // the last branch. Only -1 changes the days line and uses the overdue
                            // icon. Codes 1, 2 and 0 share the other icon with different labels.
                            if(entity.getStatus()==-1){//逾期
                                activity_repayment_status_overdue_iv.setVisibility(View.VISIBLE);
                                activity_repayment_status_overdue_tv.setText("逾期");
                                activity_repayment_status_overdue_iv.setImageResource(R.drawable.ic_yvqi_3x);
                                activity_repayment_status_overdue_iv.invalidate();
                                activity_repayment_days_tv.setText("已逾期"+entity.getDays()+"天");
                            }else if(entity.getStatus()==1){//待还
                                activity_repayment_status_overdue_tv.setText("待还");
                                activity_repayment_status_overdue_iv.setVisibility(View.VISIBLE);
                                activity_repayment_status_overdue_iv.setImageResource(R.drawable.ic_daihai_3x);
                                activity_repayment_status_overdue_iv.invalidate();
                            }else if(entity.getStatus()==2){//还款失败
                                activity_repayment_status_overdue_tv.setText("还款失败");
                                activity_repayment_status_overdue_iv.setVisibility(View.VISIBLE);
                                activity_repayment_status_overdue_iv.setImageResource(R.drawable.ic_daihai_3x);
                                activity_repayment_status_overdue_iv.invalidate();
                            }else if(entity.getStatus()==0){
                                activity_repayment_status_overdue_tv.setText("还款处理中");
                                activity_repayment_status_overdue_iv.setVisibility(View.VISIBLE);
                                activity_repayment_status_overdue_iv.setImageResource(R.drawable.ic_daihai_3x);
                                activity_repayment_status_overdue_iv.invalidate();
                            }else{//未知
                                activity_repayment_status_overdue_tv.setText("未知");
                            }
                            // The button is enabled and tagged only after every label is set. An
                            // exception earlier in this block leaves it disabled and untagged.
                            activity_repayment_submit_btn.setEnabled(true);
                            activity_repayment_submit_btn.setTag(entity);
                        } else {
                            null_huank_ll.setVisibility(View.GONE);
                            zhanwushuju_lll.setVisibility(View.GONE);
                            havenodata.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.more_back:
                finish();
                break;
            case R.id.current_bill:
                startActivity(new Intent(RepaymentBillDetailSyActivity.this,FeiLvChaXunActivity.class));
                break;
            case R.id.activity_repayment_submit_btn:
                // The tag is set only in onSuccess, so this check passes only after a bill has
                // loaded.
                if(activity_repayment_submit_btn.getTag()!=null&&activity_repayment_submit_btn.getTag() instanceof StageEntity){
                    StageEntity entity = (StageEntity)activity_repayment_submit_btn.getTag();
                    Intent intent = new Intent(context,RepaymentBillPayActivity.class);
                    // recordId is an int and is passed as its decimal string, e.g. 42 becomes
                    // "42".
                    intent.putExtra("recordId", ""+entity.getRecordId());
                    intent.putExtra("title",""+entity.getRecordId());
                    intent.putExtra("orderNo",entity.getOrderNo());
                    // The amount is computed the same way as the displayed total, so the pay
                    // screen receives the same string the user saw.
                    intent.putExtra("money",""+entity.getBaseRepayAmt().add(entity.getInterest()));
                    // This value is taken from the intent that opened this screen. getStringExtra
                    // gives null when it is absent.
                    intent.putExtra("couponId",getIntent().getStringExtra("couponId"));
                    // This replaces the title put two lines above, so the pay screen receives this
                    // screen's own title extra, not the record id.
                    intent.putExtra("title", getIntent().getStringExtra("title"));
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * Filled by Gson from the "data" object, matching JSON keys to these field names. Keys with no
     * matching field are ignored, and missing keys leave the defaults (0 or null).
     */
    public class StageEntity{
        private int recordId;
        private String orderNo;
        /**
         * The same value feeds both the countdown text and, for status -1, the overdue day count.
         */
        private int days;
        /**
         * totalLoan is float; the amounts summed for payment are read exactly as BigDecimal.
         */
        private float totalLoan;
        private BigDecimal baseRepayAmt;
        private BigDecimal interest;
        private String borrowDate;
        /**
         * Compared against -1, 0, 1 and 2 in onSuccess to choose the label and icon.
         */
        private int status;
        private int currentStage;
        private int totalStage;
        private String repayDate;

        public int getRecordId() {
            return recordId;
        }

        public void setRecordId(int recordId) {
            this.recordId = recordId;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public int getDays() {
            return days;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public float getTotalLoan() {
            return totalLoan;
        }

        public void setTotalLoan(float totalLoan) {
            this.totalLoan = totalLoan;
        }

        public BigDecimal getBaseRepayAmt() {
            return baseRepayAmt;
        }

        public void setBaseRepayAmt(BigDecimal baseRepayAmt) {
            this.baseRepayAmt = baseRepayAmt;
        }

        public BigDecimal getInterest() {
            return interest;
        }

        public void setInterest(BigDecimal interest) {
            this.interest = interest;
        }

        public String getBorrowDate() {
            return borrowDate;
        }

        public void setBorrowDate(String borrowDate) {
            this.borrowDate = borrowDate;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getCurrentStage() {
            return currentStage;
        }

        public void setCurrentStage(int currentStage) {
            this.currentStage = currentStage;
        }

        public int getTotalStage() {
            return totalStage;
        }

        public void setTotalStage(int totalStage) {
            this.totalStage = totalStage;
        }

        public String getRepayDate() {
            return repayDate;
        }

        public void setRepayDate(String repayDate) {
            this.repayDate = repayDate;
        }
    }
}
