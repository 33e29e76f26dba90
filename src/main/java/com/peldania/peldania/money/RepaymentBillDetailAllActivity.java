/*
 * Shows the whole repayment plan of one loan: totals at the top, and one list row per instalment
 * with its amount, overdue fee, status and finish date. onCreate binds the views and installs an
 * adapter with no data. requestData then POSTs the "recordId" extra with the stored userId and
 * token. On success the parsed BillDetailEntity fills the header and passes its stages list to the
 * adapter; any failure ends in a toast and leaves the list empty. Pressing back opens
 * RepaymentBillsActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
 */
package com.peldania.peldania.money;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldania.peldania.R;
import com.peldania.peldania.main.adapter.CommonAdapter;
import com.peldania.peldania.main.adapter.CommonViewHolder;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.HttpUrl;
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

/**
 * 还款详情
 */
public class RepaymentBillDetailAllActivity extends BaseStatisticActivity implements View.OnClickListener {

    /**
     * Set in onCreate and used by the adapter for colors and by the callbacks for toasts.
     */
    Context context;

    //待还总计
    TextView activity_repayment_detail_all_money_tv;

    //借款金额
    TextView activity_repayment_borrow_money_value_tv;
    //借款时间
    TextView acitivity_repayment_borrow_time_value_tv;
    //第几期还款
    TextView acitivity_repayment_borrow_money_state_tv;
    //还款金额(月)
    TextView acitivity_repayment_repayment_money_value_tv;
    //还款金额(期)
    TextView acitivity_repayment_repayment_money_stage_value_tv;

    ListView activity_repayment_detail_all_list_lv;

    /**
     * Raw-typed adapter, created in init with a null list and filled later by requestData through
     * setMDatas.
     */
    CommonAdapter adapter;

    ImageView more_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repayment_detail_all);
        context = this;

        getIntent().getStringExtra("recordId");
        findView();
        // init has to run after findView, because it writes to the total text and sets the adapter
        // on the list view. It also has to run before requestData, so the adapter exists when the
        // reply arrives.
        init();
        requestData();
    }

    private void findView() {
        //待还
        activity_repayment_detail_all_money_tv = (TextView) findViewById(R.id.activity_repayment_detail_all_money_tv);
        //借款金额
        activity_repayment_borrow_money_value_tv = (TextView) findViewById(R.id.activity_repayment_borrow_money_value_tv);
        //借款时间
        acitivity_repayment_borrow_time_value_tv = (TextView) findViewById(R.id.acitivity_repayment_borrow_time_value_tv);
        //第几期还款
        acitivity_repayment_borrow_money_state_tv = (TextView) findViewById(R.id.acitivity_repayment_borrow_money_state_tv);
        //还款金额(月)
        acitivity_repayment_repayment_money_value_tv = (TextView) findViewById(R.id.acitivity_repayment_repayment_money_value_tv);
        //还款金额(期)
        acitivity_repayment_repayment_money_stage_value_tv = (TextView) findViewById(R.id.acitivity_repayment_repayment_money_stage_value_tv);
        //list
        activity_repayment_detail_all_list_lv = (ListView) findViewById(R.id.activity_repayment_detail_all_list_lv);

        more_back = (ImageView) findViewById(R.id.more_back);
        // The back image is the only view wired to onClick here.
        more_back.setOnClickListener(this);
    }

    private void init() {

        // Empty until a successful response fills it with repayAmt.
        activity_repayment_detail_all_money_tv.setText("");

        // Starts with a null list, so rows appear only once setMDatas receives the stages of a
        // successful reply; convert formats each row from one StagesEntity.
        adapter = new CommonAdapter<StagesEntity>(context, null, R.layout.item_repayment_detail_all) {
            @Override
            public void convert(CommonViewHolder helper, StagesEntity item) {
                float baseRepayAmt = item.getBaseRepayAmt();   //本期还款的金额
                int stageNum = item.getStageNum();            //第几期
                float interest = item.getInterest();        //利息

                // Zero interest shows only the instalment amount; any other value adds the overdue
                // fee. Stage 3 with 500 and 12.5 gives "第3期还款金额(500.0)元(逾期费用12.5元)". Floats print
                // with a decimal point, so 500 shows as "500.0".
                if (interest == 0){
                    StringBuffer statusStr = new StringBuffer();
                    TextView textView = helper.getView(R.id.item_repayment_detail_all_finish_date_tv);
                    // Both branches set the same black text color before setting the text.
                    textView.setTextColor(context.getResources().getColor(R.color.black));
                    statusStr.append("第").append(stageNum).append("期").append("还款金额").append("("+baseRepayAmt+")").append("元");
                    helper.setText(R.id.item_repayment_detail_all_finish_date_tv,statusStr.toString());
                }else {
                    StringBuffer statusStr = new StringBuffer();
                    TextView textView = helper.getView(R.id.item_repayment_detail_all_finish_date_tv);
                    textView.setTextColor(context.getResources().getColor(R.color.black));
                    statusStr.append("第").append(stageNum).append("期").append("还款金额").
                            append("("+baseRepayAmt+")").append("元")
                            .append("(逾期费用"+interest+"元)");
                    helper.setText(R.id.item_repayment_detail_all_finish_date_tv,statusStr.toString());
                }


                int status = item.getStatus();
                // Codes 3, 0, 1 and 2 each map to a label; any other code leaves this text view
                // unchanged.
                switch (status) {
                    case 3:    //已还款
                        helper.setText(R.id.item_repayment_detail_all_status_tv1, "已还款");
                        break;
                    case 0:     //还款处理中
                        helper.setText(R.id.item_repayment_detail_all_status_tv1, "处理中");
                        break;
                    case 1:     //未知
                        helper.setText(R.id.item_repayment_detail_all_status_tv1, "未知");
                        break;
                    case 2:  //还款失败
                        helper.setText(R.id.item_repayment_detail_all_status_tv1, "还款失败");
                        break;
                    default:
                        break;
                }


                // The finish date string is shown exactly as the server sent it, with no
                // formatting.
                helper.setText(R.id.item_repayment_detail_all_finish_date_tv1, item.getFinishDate());

            }
        };
        activity_repayment_detail_all_list_lv.setAdapter(adapter);
    }

    /**
     * Sends recordId, userId and token as body parameters of a POST; unlike the single-instalment
     * screen, recordId travels in the body rather than in the URL.
     */
    private void requestData() {

        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.billDetail);
        String userId = SharedUtil.getString(context, "userId");
        Map<String, String> bMap = new HashMap<String, String>();
        bMap.put("recordId", getIntent().getStringExtra("recordId"));
        bMap.put("userId", userId);
        bMap.put("token", SharedUtil.getString(context, "token"));
        try {
            // Runs on bMap before the copy loop, so anything it puts into the map is sent; an
            // encoding error is only printed.
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }

        Log.e("tag", "repayment bill detail params" + "=" + params);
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
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        boolean success = json.optBoolean("success", false);
                        // Needs both a true "success" and a non-null "data"; otherwise the
                        // server's msg, or the fallback text, is shown and the header and list
                        // stay empty.
                        if (success && !json.isNull("data")) {
                            String data = json.getString("data");
                            BillDetailEntity entity = new Gson().fromJson(data, BillDetailEntity.class);

                            activity_repayment_borrow_money_value_tv.setText("" + entity.getAmount());
                            acitivity_repayment_borrow_time_value_tv.setText(entity.getBorrowDate());
                            // day is a string and goes unformatted into the view commented as the
                            // period label.
                            acitivity_repayment_borrow_money_state_tv.setText(entity.getDay());
                            acitivity_repayment_repayment_money_value_tv.setText("" + entity.getMonthlyRepayment());
                            // For example, stage 3 and cycle 12 give "3期/12期".
                            acitivity_repayment_repayment_money_stage_value_tv.setText(entity.getStage() + "期/" + entity.getCycle() + "期");
                            // repayAmt is a float, so 1500 shows as "1500.0"; this replaces the
                            // empty text set in init.
                            activity_repayment_detail_all_money_tv.setText("" + entity.getRepayAmt());
                            // The stages list replaces the adapter's data; a reply without
                            // "stages" leaves the field null and passes null.
                            adapter.setMDatas(entity.getStages());
                        } else {
                            String msg = json.optString("msg", "获取服务器数据失败");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike the single-instalment screen, a JSON error here also tells the
                        // user with a toast.
                        Toast.makeText(context, "获取服务器数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
        switch (v.getId()) {
            case R.id.more_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Gson fills these package-private fields from "data" by name; the amounts are floats, so they
     * display in float form.
     */
    class BillDetailEntity {

        int recordId;           //recordId
        float amount;           //借款金额
        float repayAmt;         //需还
        float monthlyRepayment; //月还
        String borrowDate;      //借款日期
        int stage;              //期数
        int cycle;              //周期
        String day;
        List<StagesEntity> stages;  //各期列表

        public int getRecordId() {
            return recordId;
        }

        public void setRecordId(int recordId) {
            this.recordId = recordId;
        }

        public float getAmount() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public float getRepayAmt() {
            return repayAmt;
        }

        public void setRepayAmt(float repayAmt) {
            this.repayAmt = repayAmt;
        }

        public float getMonthlyRepayment() {
            return monthlyRepayment;
        }

        public void setMonthlyRepayment(float monthlyRepayment) {
            this.monthlyRepayment = monthlyRepayment;
        }

        public String getBorrowDate() {
            return borrowDate;
        }

        public void setBorrowDate(String borrowDate) {
            this.borrowDate = borrowDate;
        }

        public int getStage() {
            return stage;
        }

        public void setStage(int stage) {
            this.stage = stage;
        }

        public int getCycle() {
            return cycle;
        }

        public void setCycle(int cycle) {
            this.cycle = cycle;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public List<StagesEntity> getStages() {
            return stages;
        }

        public void setStages(List<StagesEntity> stages) {
            this.stages = stages;
        }

    }


    /**
     * One row of the plan; convert compares interest with 0 to decide whether the overdue fee is
     * shown.
     */
    class StagesEntity {
        float baseRepayAmt;     //stage所属期的还款金额
        String finishDate;      //stage所属期的还款时间/逾期时间
        int status;             // stage所属期的状态 3=已还，0=处理中,2=失败,1=未知
        float interest;               //利息
        int stageNum;                 //stage、stage_id  	本期还款

        public int getStageNum() {
            return stageNum;
        }

        public void setStageNum(int stageNum) {
            this.stageNum = stageNum;
        }

        public String getFinishDate() {
            return finishDate;
        }

        public void setFinishDate(String finishDate) {
            this.finishDate = finishDate;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public float getBaseRepayAmt() {
            return baseRepayAmt;
        }

        public void setBaseRepayAmt(float baseRepayAmt) {
            this.baseRepayAmt = baseRepayAmt;
        }

        public float getInterest() {
            return interest;
        }

        public void setInterest(float interest) {
            this.interest = interest;
        }

    }

    @Override
    public void onBackPressed() {
        // Instead of going back to the previous screen, this opens RepaymentBillsActivity.
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of it in the
        // task, and then this screen finishes.
        Intent intent = new Intent(context, RepaymentBillsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
