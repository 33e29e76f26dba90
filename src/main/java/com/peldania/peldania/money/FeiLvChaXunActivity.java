/*
 * Lets the user pick a loan amount and term, shows the fee for that choice, and on the next button
 * checks the user's credit status before opening the agreement screen. initView starts the rate
 * request, and initData fills the pickers with amounts 500 to 3000 in steps of 500 and terms of 3
 * to 6 months. Each picker change posts a message to handler, which recomputes the fee from the
 * shared fields getMoney, getMonthData and zuizhongfeilv; the rate response sets zuizhongfeilv and
 * redraws the fee. When the user is logged in, the next button fetches a status code and credit
 * limit. NeedBorrowMenoy then writes the chosen amount and term to SharedUtil as nowmenoy and
 * nowmonth for MenoyPopWindown, and picks a screen, dialog or toast by that code.
 */
package com.peldania.peldania.money;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldania.peldania.R;
import com.peldania.peldania.credit.ShenFenRenZhen.ShenFenRenzhengActivity2;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.ui.widget.model.StrikeThroughText;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.money.bean.FeilvBean;
import com.peldania.peldania.money.bean.SummaryBean;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.LoginActivity2;
import com.peldania.peldania.my.utils.JudgeSuccessState;
import com.peldania.peldania.main.utils.SharedUtil;
import com.peldania.peldania.my.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The fee for a choice is amount × annual rate × months / 12. Until the rate response arrives,
 * zuizhongfeilv stays 0, so a picker change shows the fee as .00.
 */
public class FeiLvChaXunActivity extends BaseStatisticActivity implements View.OnClickListener {
    private ImageView feilvchaxun_back;
    private Button feilvchaxun_next;
    private List<String> money;
    private List<String> month;
    PickerView money_pv;
    PickerView month_pv;
    String mone;
    String mth;
    /**
     * Raw fee from the rate response; fee × 1000 is written into the first explanation line.
     */
    private float fee;
    /**
     * Cached in SharedUtil under expiryRate after the rate response.
     */
    private float expiryRate;
    /**
     * True when the response marks the rate as free; the fee is then struck through and computed
     * from origRate.
     */
    private boolean rateFree;
    private TextView message_f1, message_f2;
    private TextView activity_feilvchaxun_rate_free_tv;
    // The pickers start on their middle rows, 2000 and 5, so these start the same.
    private int getMoney = 2000;
    /**
     * Loan term in months, 3 to 6 once set from the picker; it is divided by 12f to turn the
     * annual rate into the rate for the term.
     */
    private int getMonthData = 5;
    private Context mContext;
    /**
     * Status code from the summary response as text, for example "1003", also saved in SharedUtil
     * under code.
     */
    private String code;
    private String data;
    /**
     * Credit limit from the summary response; the picked amount must not exceed it for the
     * agreement screen to open.
     */
    private int maxLoan;
    /**
     * Annual rate used for the fee: origRate when the rate is free, otherwise rate; 0 until the
     * rate response arrives.
     */
    float zuizhongfeilv;
    private StrikeThroughText money_tv;

    /**
     * The rate request is sent from initView, before initData installs the pickers. A late rate
     * response keeps the amount and term the user has picked meanwhile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_feilvchaxun);
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        feilvchaxun_back = (ImageView) findViewById(R.id.feilvchaxun_back);
        money_pv = (PickerView) findViewById(R.id.pickmoney);
        month_pv = (PickerView) findViewById(R.id.pickmonth);
        money_tv = (StrikeThroughText) findViewById(R.id.menoy_tv_sel);
        feilvchaxun_next = (Button) findViewById(R.id.feilvchaxun_next);
        message_f1 = (TextView) findViewById(R.id.message_f1);
        message_f2 = (TextView) findViewById(R.id.message_f2);
        activity_feilvchaxun_rate_free_tv = (TextView) findViewById(R.id.activity_feilvchaxun_rate_free_tv);
        // Started only after every view is looked up, because the response handler writes to
        // money_tv, message_f1 and the rate-free label.
        try {
            getFeiLv();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    private void initEvent() {
        feilvchaxun_back.setOnClickListener(this);
        feilvchaxun_next.setOnClickListener(this);
    }

    private void initData() {
        money = new ArrayList<>();
        month = new ArrayList<>();
        // Six amounts, 500, 1000, 1500, 2000, 2500 and 3000, stored as strings for the picker.
        for (int i = 500; i <= 3000; i = i + 500) {
            money.add(i + "");
        }
        // Four terms: 3, 4, 5 and 6 months.
        for (int i = 3; i <= 6; i++) {
            month.add(i + "");
        }
        month_pv.setData(month);
        month_pv.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // The field is set here and set again from the bundle in handler; both hold the
                // same parsed value.
                getMonthData = Integer.parseInt(text);
                Log.e("tag", "借款周期" + getMonthData);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("zhouqi", getMonthData);
                msg.setData(bundle);
                msg.what = 1;
                // what = 1 marks a term change and 2 an amount change; handler recomputes the fee
                // for either.
                handler.sendMessage(msg);
            }
        });
        money_pv.setData(money);
        money_pv.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                getMoney = Integer.parseInt(text);
                Log.e("tag", "借款金额1" + getMoney);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("jine", getMoney);
                msg.setData(bundle);
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs there and may update views. Both cases compute the same product; for
     * example, amount 2000, rate 0.24 and term 6 give 6 / 12f = 0.5 and 2000 × 0.24 × 0.5 = 240,
     * shown as 240.00.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The pattern .00 has no required integer digit, so a fee below 1, such as 0.5, shows
            // as .50.
            DecimalFormat df=new DecimalFormat(".00");
            switch (msg.what) {
                case 1:
                    getMonthData = msg.getData().getInt("zhouqi");
                    // 12f keeps the division in floating point; with integers, 6 / 12 would give 0
                    // and every fee would be 0.
                    float lv = getMonthData / 12f;
                    double feilv = getMoney * zuizhongfeilv * lv;
                    String result = df.format(feilv);
                    money_tv.setText(result+"");
                    break;

                case 2:

                    getMoney = msg.getData().getInt("jine");
                    float lvx = getMonthData / 12f;
                    double feilvx = getMoney*lvx*zuizhongfeilv;
                    String resulty = df.format(feilvx);
                    money_tv.setText(resulty + "");

                    break;
            }
        }
    };

    /**
     * Loads the rate data, caches it in SharedUtil, and fills the fee text and the explanation
     * text. The response is handled only when "success" is the string "true". A failed request or
     * an unreadable response shows a toast; a non-success response leaves the screen unchanged.
     */
    private void getFeiLv() throws UnsupportedEncodingException {
        // The body parameters are whatever the map holds after being passed to Params.getParams;
        // no user id or token is added here.
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.FeiLv);
        Map<String, String> bMap = new HashMap<>();
        Params.getParams(bMap);
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag", "费率查询params=" + params);
        x.http().get(params, new Callback.ProgressCallback<String>() {

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long l, long l1, boolean b) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        String success = jsonObject.getString("success");
                        Utils.printLogi("feilv", "费率-->" + jsonObject + "");
                        // Compared as a string; getString turns a JSON boolean true into "true",
                        // so that form passes too.
                        if (success.equals("true")) {
                            // The data field is read as a string and parsed again by Gson into
                            // FeilvBean.
                            FeilvBean feilvBean = new Gson().fromJson(jsonObject.getString("data"), FeilvBean.class);
                            fee = (float) feilvBean.getFee();
                            expiryRate = (float) feilvBean.getExpiryRate();
                            float rate = (float) feilvBean.getRate();
                            float origRate = (float) feilvBean.getOrigRate();
                            // Floats are stored in their string form, for example 0.24f as "0.24".
                            SharedUtil.putString(mContext, "origRate", origRate + "");
                            SharedUtil.putString(mContext, "fee", fee + "");
                            SharedUtil.putString(mContext, "expiryRate", expiryRate + "");
                            rateFree = feilvBean.isRateFree();
                            SharedUtil.putString(mContext, "rateFree", rateFree + "");

                            boolean isFree = feilvBean.isRateFree();

                            // When the rate is free, the fee is computed from origRate and struck
                            // through, and the rate-free label is shown.
                            if (isFree) {
                                zuizhongfeilv = origRate;
                                activity_feilvchaxun_rate_free_tv.setVisibility(View.VISIBLE);
                            } else {
                                zuizhongfeilv = rate;
                                activity_feilvchaxun_rate_free_tv.setVisibility(View.GONE);
                            }

                            // The fee for the amount and term now picked, formatted as the
                            // pickers' handler does.
                            double feilv = getMoney*zuizhongfeilv*(getMonthData / 12f);
                            money_tv.setHasStrike(isFree);
                            money_tv.setText(new DecimalFormat(".00").format(feilv));
                            // Monthly rate as a percentage: origRate 0.24 gives 0.24 / 12 × 100 =
                            // 2, formatted as 2.00%.
                            double f11 = (origRate / 12) * 100;
                            // For example, fee 0.01 gives 10, formatted as 10.00.
                            float d1 = fee * 1000;
                            float e1 = expiryRate * 1000 * 100;

                            // Unlike .00, this pattern keeps at least one integer digit, so 0.5
                            // prints as 0.50.
                            DecimalFormat df=new DecimalFormat("######0.00");

                            String f2 = df.format(f11) + "%";
                            String d2 = df.format(d1);
                            String e2 = e1 + "";

                            // The layout's text serves as a template: every 1% becomes the monthly
                            // rate, then every 10 in that result becomes the scaled fee.
                            String replacemsg = message_f1.getText().toString();
                            String replacemsg2 = message_f2.getText().toString();
                            String s = replacemsg.replace("1%", f2);
                            String s2 = s.replace("10", d2);
                            String s3 = replacemsg2.replace("0.5", e2);

                            message_f1.setText(s2);


                        }

                    }
                } catch (JSONException e) {
                    // A missing success or data field or malformed JSON ends here with a toast;
                    // only JSONException is caught.
                    e.printStackTrace();
                    Toast.makeText(mContext, "获取服务器数据失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // After a failed request zuizhongfeilv stays 0, so fees from the pickers show as
                // .00.
                Toast.makeText(mContext, "网络连接异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feilvchaxun_back:
                finish();
                break;

            case R.id.feilvchaxun_next:
                Log.e("tag", "success=" + JudgeSuccessState.IsLogin(mContext));
                // Without a login the user is sent to LoginActivity2; nothing resumes afterwards,
                // so next must be pressed again.
                if (JudgeSuccessState.IsLogin(mContext)) {
                    try {
                        getCode();

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity2.class));
                }

                break;
        }

    }


    /**
     * Sends the stored userId and token to the summary endpoint; the response's code and maxLoan
     * decide what NeedBorrowMenoy shows.
     */
    private void getCode() throws UnsupportedEncodingException {
        String userId = SharedUtil.getString(mContext, "userId");
        String token = SharedUtil.getString(mContext, "token");
        Log.e("tag", "检查通用接口的userId=" + userId);
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.Commonsummary);
        Map<String, String> bMap = new HashMap<>();
        bMap.put("userId", userId);
        bMap.put("token", token);
        Params.getParams(bMap);
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag", "通用接口的=params=" + params);

        x.http().get(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long l, long l1, boolean b) {

            }

            @Override
            public void onSuccess(String result) {
                Log.e("tag", "result=" + result);
                // If Gson returns null, as it does for an empty body, nothing further happens.
                SummaryBean bean = new Gson().fromJson(result, SummaryBean.class);
                Log.e("TAG", (bean != null ? bean.getCode() + "" : "null") + "/");
                if (bean != null) {
                    code = bean.getCode() + "";
                    SharedUtil.putString(mContext, "code", code);
                    maxLoan = bean.getData().getMaxLoan();

                    NeedBorrowMenoy(code, maxLoan);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed request is only logged, so pressing next shows nothing to the user.
                Log.e("tag", "11111111111111111");

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * The amount and term are saved before the code is checked, so MenoyPopWindown reads the
     * latest choice whichever branch opens it.
     */
    private void NeedBorrowMenoy(String code, int maxLoan) {
        String menoy = getMoney + "";
        String month = getMonthData + "";
        SharedUtil.putString(mContext, "nowmenoy", menoy);
        SharedUtil.putString(mContext, "nowmonth", month);

        // 1003: the amount is checked against the credit limit; for example, maxLoan 2000 allows
        // 2000 but turns down 2500 with a dialog saying the limit is too low.
        if ("1003".equals(code)) {
            int money = getMoney;
            Log.e("tag", "money=" + money);
            if (money <= maxLoan) {
                // The useFreeCoupon extra, true when absent, is always passed on explicitly, so
                // MenoyPopWindown's own default of false never applies from here.
                if (getIntent().getBooleanExtra("useFreeCoupon", true)) {
                    Intent intent = new Intent(this, MenoyPopWindown.class);
                    intent.putExtra("useFreeCoupon", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, MenoyPopWindown.class);
                    intent.putExtra("useFreeCoupon", false);
                    startActivity(intent);
                }

            } else {
                new AlertDialog.Builder(mContext)
                        .setTitle("温馨提示")
                        .setMessage("可借款额度不足")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        } else if ("1002".equals(code)) {
            // 1002: credit was refused; a centred dialog with no buttons says borrowing is not
            // possible.
            AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("授信失败，您将无法进行借贷操作").create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.DialogStyle);
            dialog.show();
        } else if ("1004".equals(code)) {
            // 1004: credit details are incomplete; confirming opens ShenFenRenzhengActivity2.
            AlertDialog.Builder build = new AlertDialog.Builder(mContext);
            build.setTitle("温馨提示");
            build.setMessage("你的授信信息尚未完成，是否继续完善授信信息");
            build.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            build.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(FeiLvChaXunActivity.this, ShenFenRenzhengActivity2.class));
                }
            });
            build.show();
        } else if ("1005".equals(code)) {
            // 1005: the credit review is still pending.
            AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("授信信息审核中，请等待审核完成").create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.DialogStyle);
            dialog.show();
        } else {
            // Any other code shows a generic error toast.
            Toast.makeText(this,"信息异常",Toast.LENGTH_SHORT).show();
        }

    }


}
