/*
 * Fetches one loan instalment, picked by the "recordId" intent extra, and shows its amount due,
 * days left or overdue, loan amount, dates, period and status, then lets the user go on to pay it.
 * onCreate binds the views, and requestData sends a GET with the stored userId and token. Its
 * success callback either fills the bill layout or shows the empty layout with the server's
 * message. The parsed StageEntity is kept as the pay button's tag, and the button is enabled at
 * that same point. That lets onClick pass recordId, orderNo and the summed amount to
 * RepaymentBillPayActivity. A network error or a JSONException leaves the button disabled.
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
 * 还款账单详情页面
 */
public class RepaymentBillDetailActivity extends BaseStatisticActivity implements View.OnClickListener {

    /**
     * Log tag used only by onClick; the request code logs under its own literal tags.
     */
    public static final String TAG = "RepaymentBillDetailActivity";

    /**
     * Set to this activity in onCreate before any request goes out; the request callbacks use it
     * for toasts and onClick uses it to build the payment intent.
     */
    Context context;

    private ImageView more_back;

    //待还money
    private TextView activity_repayment_detail_tv;
    //天数
    private TextView activity_repayment_days_tv;
    //借款金额
    private TextView activity_repayment_borrow_money_value_tv;
    //借款时间
    private TextView acitivity_repayment_borrow_time_value_tv;
    //第几期还款
    private TextView acitivity_repayment_borrow_money_state_tv;
    //还款时间
    private TextView acitivity_repayment_repayment_time_value_tv;

    //状态
    private TextView activity_repayment_status_overdue_tv;
    /**
     * Status icon: visible with the overdue image for status -1 and the pending image for 1,
     * hidden for 0 and 2, and left as the layout had it for any other code.
     */
    private ImageView activity_repayment_status_overdue_iv;

    //还款按钮
    private Button activity_repayment_submit_btn;  //还款按钮
    //账单内容
    private LinearLayout null_huank_ll;
    //没有账单的relativelayout
    private RelativeLayout havenodata;
    /**
     * Shown and hidden together with null_huank_ll, always the opposite of havenodata.
     */
    private LinearLayout zhanwushuju_lll;
    private TextView current_bill;       //当前账单:

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repayment_detail);
        context = this;


        // Views must be bound before requestData runs, because its callback writes straight into
        // these fields.
        findView();

        requestData();
    }

    private void findView() {
        //待还金额
        activity_repayment_detail_tv = (TextView) findViewById(R.id.activity_repayment_detail_tv);
        //天数
        activity_repayment_days_tv = (TextView) findViewById(R.id.activity_repayment_days_tv);
        //借款金额
        activity_repayment_borrow_money_value_tv = (TextView) findViewById(R.id.activity_repayment_borrow_money_value_tv);
        //借款时间
        acitivity_repayment_borrow_time_value_tv = (TextView) findViewById(R.id.acitivity_repayment_borrow_time_value_tv);
        //第几期还款
        acitivity_repayment_borrow_money_state_tv = (TextView) findViewById(R.id.acitivity_repayment_borrow_money_state_tv);
        //还款时间
        acitivity_repayment_repayment_time_value_tv = (TextView) findViewById(R.id.acitivity_repayment_repayment_time_value_tv);


        //状态
        activity_repayment_status_overdue_tv = (TextView) findViewById(R.id.activity_repayment_status_overdue_tv);
        activity_repayment_status_overdue_iv = (ImageView) findViewById(R.id.activity_repayment_status_overdue_iv);

        //返回按钮
        more_back = (ImageView) findViewById(R.id.more_back);

        //有无账单状态
        null_huank_ll = (LinearLayout) findViewById(R.id.null_huank_ll);
        zhanwushuju_lll = (LinearLayout) findViewById(R.id.null_huank_lll);
        current_bill = (TextView) findViewById(R.id.current_bill);
        havenodata = (RelativeLayout) findViewById(R.id.havenodata1);
        more_back.setOnClickListener(this);

        //还款按钮
        activity_repayment_submit_btn = (Button) findViewById(R.id.activity_repayment_submit_btn);
        activity_repayment_submit_btn.setOnClickListener(this);
        // Stays disabled until a successful response stores a StageEntity in the button's tag, so
        // a tap cannot start a payment before data has arrived.
        activity_repayment_submit_btn.setEnabled(false);

    }

    /**
     * Builds one request from the recordId extra and the stored userId and token, and fills the
     * screen from the reply; it runs once, from onCreate, with no retry.
     */
    private void requestData() {
        // No default is given, so a missing extra is null and becomes the text "null" in the path
        // below.
        String recordId = getIntent().getStringExtra("recordId");
        String userId = SharedUtil.getString(context, "userId");
        // Fills the "{recordId}" placeholder in HttpUrl.stageNext; the result is appended to
        // HttpUrl.HTTPService_outPort to form the full address.
        String path = HttpUrl.stageNext.replace("{recordId}", "" + recordId);
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + path);

        Map<String, String> bMap = new HashMap<String, String>();
        bMap.put("userId", userId);
        bMap.put("token", SharedUtil.getString(context, "token"));
        try {
            // Params.getParams works on bMap before the loop below copies it, so any entries it
            // adds or changes are sent too; an encoding error is only printed and the request
            // still goes out.
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Every map entry, userId and token included, becomes a body parameter of the request.
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag", "repayment bills params" + "=" + params);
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
                // An empty or null reply changes nothing: the layout keeps its initial state and
                // the button stays disabled.
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.d("RepaymentBillsActivity", "result-->" + result);
                    try {
                        JSONObject json = new JSONObject(result);
                        boolean success = json.optBoolean("success", false);
                        // A missing or non-boolean "success", or a missing or null "data", shows
                        // the empty state.
                        if (success && !json.isNull("data")) {
                            //有数据
                            null_huank_ll.setVisibility(View.VISIBLE);
                            zhanwushuju_lll.setVisibility(View.VISIBLE);
                            havenodata.setVisibility(View.GONE);
                            // "data" is present here; if it is not an object, Gson throws and the
                            // views stay as they were.
                            String data = json.getString("data");
                            StageEntity entity = new Gson().fromJson(data, StageEntity.class);

                            // The amount due is the exact decimal sum of principal and interest,
                            // e.g. 500 + 12.5 shows "512.5".
                            activity_repayment_detail_tv.setText("" + entity.getBaseRepayAmt().add(entity.getInterest()));
                            // Written for every status, then replaced in the overdue branch below;
                            // 3 days shows "距离下一次还款还有3天", but with status -1 it becomes "已逾期3天".
                            activity_repayment_days_tv.setText("距离下一次还款还有" + entity.getDays() + "天");
                            // totalLoan is a float, so concatenation prints it in float form; 5000
                            // appears as "5000.0".
                            activity_repayment_borrow_money_value_tv.setText("" + entity.getTotalLoan());
                            acitivity_repayment_borrow_time_value_tv.setText(entity.getBorrowDate());
                            // For example, currentStage 2 and totalStage 6 give "第2期待还款(总共6期)".
                            acitivity_repayment_borrow_money_state_tv.setText("第" + entity.getCurrentStage() + "期待还款(总共" + entity.getTotalStage() + "期)");
                            acitivity_repayment_repayment_time_value_tv.setText(entity.getRepayDate());

                            // Each of -1, 1, 0 and 2 sets the label and the icon; the icon is
                            // visible for -1 and 1 and hidden for 0 and 2, though those two still
                            // get the pending image.
                            if (entity.getStatus() == -1) {
                                activity_repayment_status_overdue_iv.setVisibility(View.VISIBLE);
                                activity_repayment_status_overdue_tv.setText("逾期");
                                activity_repayment_status_overdue_iv.setImageResource(R.drawable.ic_yvqi_3x);
                                activity_repayment_status_overdue_iv.invalidate();
                                activity_repayment_days_tv.setText("已逾期" + entity.getDays() + "天");
                            } else if (entity.getStatus() == 1) {
                                activity_repayment_status_overdue_tv.setText("待还");
                                activity_repayment_status_overdue_iv.setVisibility(View.VISIBLE);
                                activity_repayment_status_overdue_iv.setImageResource(R.drawable.ic_daihai_3x);
                                activity_repayment_status_overdue_iv.invalidate();
                            } else if (entity.getStatus() == 0) {
                                activity_repayment_status_overdue_tv.setText("还款处理中");
                                activity_repayment_status_overdue_iv.setVisibility(View.GONE);
                                activity_repayment_status_overdue_iv.setImageResource(R.drawable.ic_daihai_3x);
                                activity_repayment_status_overdue_iv.invalidate();
                            } else if (entity.getStatus() == 2) {
                                activity_repayment_status_overdue_tv.setText("还款失败");
                                activity_repayment_status_overdue_iv.setVisibility(View.GONE);
                                activity_repayment_status_overdue_iv.setImageResource(R.drawable.ic_daihai_3x);
                                activity_repayment_status_overdue_iv.invalidate();
                            } else {
                                // Any other code sets only the label, so the icon keeps the
                                // visibility and image it already had.
                                activity_repayment_status_overdue_tv.setText("未知");
                            }

                            //解析数据成功后，设置btn可以点击
                            activity_repayment_submit_btn.setEnabled(true);
                            // The tag is how onClick gets the parsed entity, and it is set only on
                            // this success path.
                            activity_repayment_submit_btn.setTag(entity);
                        } else {
                            //获取数据失败
                            null_huank_ll.setVisibility(View.GONE);
                            zhanwushuju_lll.setVisibility(View.GONE);
                            havenodata.setVisibility(View.VISIBLE);
                            // Shows the server's "msg" when present, otherwise the fixed fallback
                            // text.
                            String msg = json.optString("msg", "获取服务器数据失败");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A JSONException is only printed, with no toast, and the button stays
                        // disabled because the enabling lines were never reached.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors show a toast; the button stays disabled.
                ex.printStackTrace();
                Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both the back image and the pay button send their clicks here, and the view id tells
        // them apart.
        switch (v.getId()) {
            case R.id.more_back:
                finish();
                break;
            case R.id.activity_repayment_submit_btn:
                // The tag exists only after a successful response, so a tap without parsed data
                // does nothing.
                if (activity_repayment_submit_btn.getTag() != null && activity_repayment_submit_btn.getTag() instanceof StageEntity) {
                    StageEntity entity = (StageEntity) activity_repayment_submit_btn.getTag();
                    Log.d(TAG, "onClick entity-->" + entity.getRecordId());
                    Intent intent = new Intent(context, RepaymentBillPayActivity.class);
                    // recordId is an int on the entity, so it is sent as a string extra.
                    intent.putExtra("recordId", "" + entity.getRecordId());
                    intent.putExtra("orderNo", entity.getOrderNo());
                    // Uses the same BigDecimal sum as the amount shown on screen, so the pay
                    // screen gets exactly the displayed text.
                    intent.putExtra("money", "" + entity.getBaseRepayAmt().add(entity.getInterest()));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gson fills these fields from the "data" object by name, so each field name must match the
     * server's key. The principal and interest use BigDecimal so their sum stays exact, while
     * totalLoan is a float.
     */
    public class StageEntity {
        private int recordId;                //recordId
        private String orderNo;               //标务号
        private BigDecimal baseRepayAmt;      //应还金额/本金
        private float totalLoan;              //借款金额
        private BigDecimal interest;          //利息
        private String borrowDate;            //借款日期
        private String repayDate;             //还款日期
        private String finishDate;
        private int days;                     //日期距离下次还款日期
        private int status;                   //还款状态:-1=逾期，1=待还，0=处理中，2=失败
        private int stageNum;                 //stage、stage_id  	本期还款
        private int currentStage;             //当前期数
        private int totalStage;               //总期数

        public int getRecordId() {
            return recordId;
        }

        public void setRecordId(int recordId) {
            this.recordId = recordId;
        }

        public String getFinishDate() {
            return finishDate;
        }

        public void setFinishDate(String finishDate) {
            this.finishDate = finishDate;
        }

        public int getStageNum() {
            return stageNum;
        }

        public void setStageNum(int stageNum) {
            this.stageNum = stageNum;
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
