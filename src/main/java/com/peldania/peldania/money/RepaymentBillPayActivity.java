/*
 * Runs the screen for paying one repayment bill by bank card with an SMS verification code. On
 * creation it shows the amount and order number from the launching intent and starts three
 * asynchronous requests: one for the card holder's details, one for the list of banks, and one for
 * usable repayment coupons, which is skipped when a "title" extra is passed. Picking a bank sets
 * bankCode, and then the verify button calls payInit, which stores payBizNo and starts a 60-second
 * countdown. Submit sends paySubmit with the typed code and that payBizNo. A coupon chosen in
 * HuanKuanJuanActivity comes back through onActivityResult into kaJuan, which takes the place of
 * any couponId extra in both payment requests.
 */
package com.peldania.peldania.money;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldania.peldania.R;
import com.peldania.peldania.credit.widget.WheelDialog2;
import com.peldania.peldania.entity.KaJuan;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.LogUtil;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.main.utils.SharedUtil;
import com.peldania.peldania.utils.StringUtils;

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
 * 还款账单之支付
 */

public class RepaymentBillPayActivity extends BaseStatisticActivity implements View.OnClickListener {
    /**
     * findView binds these views. requestBankInfo fills the name, ID-card and bank-card text
     * views, and requestVerify and requestSubmit read them back as request fields, so the values
     * sent are whatever those views show at the time.
     */
    TextView activity_repayment_pay_money_tv;
    TextView activity_repayment_pay_bill_tv;
    TextView activity_repayment_pay_name_tv;
    TextView activity_repayment_pay_person_card_tv;
    TextView activity_repayment_pay_bank_card_tv;
    /**
     * The mobile field is an EditText, so the user can change it, and its current text is what
     * payInit and paySubmit send.
     */
    EditText activity_repayment_pay_mobile_tv;
    TextView activity_repayment_pay_bank_code_tv;
    TextView activity_repayment_pay_get_verify_tv;
    Button activity_repayment_pay_submit_btn;
    EditText activity_repayment_pay_verify_edt;
    ImageView more_back;

    /**
     * hkj is the tappable coupon row. huankuanjuan shows the usable-coupon count, the intent's
     * title, or the title of the coupon picked in onActivityResult.
     */
    private RelativeLayout hkj;
    private TextView huankuanjuan;
    //选中银行的编码
    String bankCode;

    /**
     * True from a successful payInit response until the countdown's onFinish. While it is true,
     * tapping the verify button shows a toast instead of sending another request.
     */
    boolean isCountDownTimer = false;
    //计数器
    CountDownTimer countDownTimer;

    //银行卡的开户行
    String[] strings;
    /**
     * Filled by requestBankCode. strings holds the names of these entries in the same order, and
     * the picker callback maps a chosen name back to its code by searching this list.
     */
    List<BankEntity> banks;
    //上下文
    Context context;
    //支付订单的id
    private String payBizNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run before init, because init sets text and click listeners on the views
        // that findView binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repayment_pay);
        context = this;
        findView();
        init();
        // The three requests run asynchronously, so their responses can arrive in any order and
        // each one updates only its own views or fields.
        requestBankInfo();
        requestBankCode();
        // When the launching intent carries a title, it is shown in the coupon row and no coupon
        // request is made.
        String title = getIntent().getStringExtra("title");
        if (title == null) {
            requestYHJ();
        } else {
            huankuanjuan.setText(title);
        }
    }

    private void findView() {
        activity_repayment_pay_money_tv = (TextView) findViewById(R.id.activity_repayment_pay_money_tv);
        activity_repayment_pay_bill_tv = (TextView) findViewById(R.id.activity_repayment_pay_bill_tv);
        activity_repayment_pay_name_tv = (TextView) findViewById(R.id.activity_repayment_pay_name_tv);
        activity_repayment_pay_person_card_tv = (TextView) findViewById(R.id.activity_repayment_pay_person_card_tv);
        activity_repayment_pay_bank_card_tv = (TextView) findViewById(R.id.activity_repayment_pay_bank_card_tv);
        activity_repayment_pay_mobile_tv = (EditText) findViewById(R.id.activity_repayment_pay_mobile_tv);
        activity_repayment_pay_bank_code_tv = (TextView) findViewById(R.id.activity_repayment_pay_bank_code_tv);
        activity_repayment_pay_get_verify_tv = (TextView) findViewById(R.id.activity_repayment_pay_get_verify_tv);
        activity_repayment_pay_submit_btn = (Button) findViewById(R.id.activity_repayment_pay_submit_btn);
        activity_repayment_pay_verify_edt = (EditText) findViewById(R.id.activity_repayment_pay_verify_edt);
        more_back = (ImageView) findViewById(R.id.more_back);

        hkj = (RelativeLayout) findViewById(R.id.hkj);
        huankuanjuan = (TextView) findViewById(R.id.huankuanjuan);
        hkj.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void init() {
        // The amount is only displayed here. The payment requests send recordId and the card
        // details, not this amount.
        activity_repayment_pay_money_tv.setText("￥" + getIntent().getStringExtra("money"));
        activity_repayment_pay_bill_tv.setText(getIntent().getStringExtra("orderNo"));
        activity_repayment_pay_bank_code_tv.setOnClickListener(this);
        activity_repayment_pay_get_verify_tv.setOnClickListener(this);
        activity_repayment_pay_submit_btn.setOnClickListener(this);
        more_back.setOnClickListener(this);
        // The timer runs for 60 seconds and ticks every second. The label uses whole seconds left,
        // so a tick at 59999 ms shows "59秒" because 59999/1000 is 59.
        countDownTimer = new CountDownTimer(60*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                activity_repayment_pay_get_verify_tv.setText(millisUntilFinished/1000+"秒");
            }

            @Override
            public void onFinish() {
                // Clearing the flag lets the next tap on the verify button send payInit again, and
                // the label switches to a resend prompt.
                isCountDownTimer = false;
                activity_repayment_pay_get_verify_tv.setText("重新发送");
                countDownTimer.cancel();
            }
        };
    }

    /**
     * 获取银行卡信息
     */

    private void requestBankInfo() {
        // Posts userId, token and the mobile field's current text. This request is sent from
        // onCreate, before the user has had a chance to edit that field.
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.payBankcard);
        String mobile = activity_repayment_pay_mobile_tv.getText().toString();
        String userId = SharedUtil.getString(context, "userId");
        Map<String, String> bMap = new HashMap<>();
        bMap.put("userId", userId);
        bMap.put("mobile", mobile);
        bMap.put("token", SharedUtil.getString(context, "token"));
        try {
            // Runs on the map before its entries are copied into the request body. An encoding
            // failure is only printed, and the request is still sent.
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Each map entry becomes a form body parameter. The same copy step appears in every
        // request method below.
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag", "requestBankInfo");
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
                // An empty body is ignored. A response with "success" false shows the server's
                // "msg", or a default failure text when "msg" is absent.
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.d("RepaymentBillPayActivity", result);
                    try {
                        JSONObject json = new JSONObject(result);
                        boolean success = json.optBoolean("success", false);
                        if (success) {
                            // getJSONObject throws when "data" is missing, and the catch only
                            // prints the error, so the three holder views keep their earlier text.
                            JSONObject data = json.getJSONObject("data");
                            String idCard = data.optString("idCard");
                            String bankCard = data.optString("bankCard");
                            String name = data.optString("name");
                            String mobile = data.optString("mobile");
                            activity_repayment_pay_name_tv.setText(name);
                            activity_repayment_pay_person_card_tv.setText(idCard);
                            activity_repayment_pay_bank_card_tv.setText(bankCard);
                        } else {
                            String msg = json.optString("msg", "获取服务器数据失败");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    /**
     * 请求银行卡类别
     */
    private void requestBankCode() {
        // Requests the bank list with userId and token. The result sets banks and strings, which
        // the bank picker needs before it will open.
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.banks);
        String userId = SharedUtil.getString(context, "userId");
        Map<String, String> bMap = new HashMap<>();
        bMap.put("userId", userId);
        bMap.put("token", SharedUtil.getString(context, "token"));
        try {
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag", "pay bankcard");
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
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.d("RepaymentBillPayActivity", "result-->" + result);
                    try {
                        JSONObject json = new JSONObject(result);
                        boolean success = json.optBoolean("success", false);
                        if (success) {
                            // "voList" is read as raw JSON text and handed to Gson, which builds
                            // BankEntity objects by matching the field names name and code.
                            String jsonArray = json.getJSONObject("data").optString("voList");
                            banks = new Gson().fromJson(jsonArray, new TypeToken<List<BankEntity>>() {
                            }.getType());
                            List<String> listKey = new ArrayList();
                            // strings is replaced only when at least one bank came back. Otherwise
                            // it keeps its previous value, which is null on the first load, and
                            // the picker stays closed.
                            if (banks != null && banks.size() > 0) {
                                for (BankEntity entity : banks) {
                                    listKey.add(entity.getName());
                                }
                                strings = listKey.toArray(new String[0]);
                            }
                        } else {
                            String msg = json.optString("msg", "获取服务器数据失败");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    /**
     * Holds one bank as Gson fills it from voList. name is shown in the picker, and code becomes
     * bankCode when that name is selected.
     */
    class BankEntity {

        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    /**
     * Set only by onActivityResult. When non-null, its id is sent as couponId instead of the
     * intent's couponId extra.
     */
    private KaJuan kaJuan;
    /**
     * Set only by requestYHJ's response, and it decides whether tapping the coupon row opens the
     * picker.
     */
    private boolean hasUsableCoupon = false;

    /**
     * Fetches the first page ("pageNum" 1) of the user's coupons with "type" 1, so the count shown
     * covers that page only.
     */
    private void requestYHJ() {
        String userId = SharedUtil.getString(this, "userId");
        String token = SharedUtil.getString(this, "token");
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.kajuan);
        Map<String, String> bMap = new HashMap<>();
        bMap.put("userId", userId);
        bMap.put("token", token);
        bMap.put("type", "1");
        bMap.put("pageNum", "1");
        try {
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
        }
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag", "我的卡卷");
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
                // Any parsing or null error in this block is caught and dropped silently, which
                // leaves the coupon label and hasUsableCoupon unchanged.
                try {
                    if (!StringUtils.isEmpty(result)) {
                        JSONObject obj = new JSONObject(result);
                        // getBoolean throws when "success" is absent, and that exception is
                        // swallowed by the catch below.
                        if (obj.getBoolean("success")) {
                            JSONArray data = obj.getJSONArray("data");
                            List<KaJuan> list = new ArrayList<>();
                            Gson gson = new Gson();
                            for (int i = 0; i < data.length(); i++) {
                                KaJuan kaJuan = gson.fromJson(data.getJSONObject(i).toString(), KaJuan.class);
                                // Only entries whose own type equals "1" are counted. For example,
                                // entries with types "1", "2" and "1" give 2, so the label reads
                                // "2张可用".
                                if (kaJuan.getType().equals("1")) {
                                    list.add(kaJuan);
                                }
                            }
                            if (list.size() == 0) {
                                huankuanjuan.setText("暂无可用还款劵");
                                hasUsableCoupon = false;
                            } else {
                                huankuanjuan.setText(list.size() + "张可用");
                                hasUsableCoupon = true;
                            }

                        }
                    }
                } catch (Exception e) {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_back:
                finish();
                break;
            case R.id.hkj:
                // The coupon screen only opens after requestYHJ has found at least one usable
                // coupon; when a title was passed in the intent, requestYHJ is not called and
                // hasUsableCoupon stays false.
                if (hasUsableCoupon) {
                    Intent intent = new Intent(this, HuanKuanJuanActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.activity_repayment_pay_bank_code_tv:
                // The picker opens only after requestBankCode has loaded at least one bank name,
                // so tapping earlier does nothing.
                if (strings == null || strings.length == 0) {
                    return;
                }
                WheelDialog2 wheelDialog = new WheelDialog2(context, strings);
                wheelDialog.setCallBack(new WheelDialog2.WheelDialog2CallBack() {
                    @Override
                    public void onSelect(int type, String name) {
                        activity_repayment_pay_bank_code_tv.setText(name);
                        if (banks != null && banks.size() > 0) {
                            // The loop does not stop at the first match, so if two banks share a
                            // name, the code of the last one wins.
                            for (BankEntity bankEntity : banks) {
                                if (bankEntity.getName().equals(name)) {
                                    bankCode = bankEntity.getCode();
                                }
                            }
                        }
                    }
                });
                wheelDialog.setWheelTitle("银行卡开户行");
                wheelDialog.show();
                // The width is set after show(), so the dialog is stretched to the full screen
                // width once it is on screen.
                WindowManager m = getWindowManager();
                Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
                WindowManager.LayoutParams p = wheelDialog.getWindow().getAttributes();  //获取对话框当前的参数值
                p.width = d.getWidth();    //宽度设置为全屏
                wheelDialog.getWindow().setAttributes(p);     //设置生效
                break;
            case R.id.activity_repayment_pay_get_verify_tv:
                // Checks run in order: a bank must be chosen first, and only then is a running
                // countdown reported. The card fields themselves are not checked here.
                if (TextUtils.isEmpty(bankCode)) {
                    Toast.makeText(context, "请先选择银行卡类别", Toast.LENGTH_SHORT).show();
                } else if (isCountDownTimer) {
                    Toast.makeText(context, "正在倒计时", Toast.LENGTH_SHORT).show();
                } else {
                    requestVerify();
                }

                break;
            case R.id.activity_repayment_pay_submit_btn:
                // Submit requires only that the verification field is not empty.
                if (TextUtils.isEmpty(activity_repayment_pay_verify_edt.getText().toString())) {
                    Toast.makeText(context, "请填写验证码", Toast.LENGTH_SHORT).show();
                } else {
                    requestSubmit();
                }
                break;
        }
    }

    /**
     * Posts the holder details, bankCode, the intent's recordId and any coupon to payInit. A
     * successful reply supplies the payBizNo that requestSubmit must send.
     */
    private void requestVerify() {
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.payInit);
        String userId = SharedUtil.getString(context, "userId");
        Map<String, String> bMap = new HashMap<>();
        bMap.put("userId", userId);
        bMap.put("token", SharedUtil.getString(context, "token"));
        bMap.put("name", activity_repayment_pay_name_tv.getText().toString());
        bMap.put("mobile", activity_repayment_pay_mobile_tv.getText().toString());
        bMap.put("idCard", activity_repayment_pay_person_card_tv.getText().toString());
        bMap.put("bankCard", activity_repayment_pay_bank_card_tv.getText().toString());
        bMap.put("bankCode", bankCode);
        bMap.put("recordId", getIntent().getStringExtra("recordId"));

        // The coupon picked on the coupon screen takes priority over the intent's couponId. When
        // neither exists, no couponId key is sent.
        String couponId = getIntent().getStringExtra("couponId");
        if(kaJuan == null){
            if(couponId !=null){
                bMap.put("couponId",couponId);
            }
        }else{
            bMap.put("couponId",kaJuan.getId());
        }
        try {
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag", "requestVerify");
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
                        if (success) {
                            JSONObject data = json.getJSONObject("data");
                            String totalFee = data.optString("totalFee");
                            // payBizNo is kept for requestSubmit. A new successful payInit
                            // overwrites it, so submit always uses the latest one.
                            payBizNo = data.optString("payBizNo");
                            // Cancelling before starting restarts the countdown from the full 60
                            // seconds even if a previous run was still ticking.
                            countDownTimer.cancel();
                            countDownTimer.start();
                            isCountDownTimer = true;
                        } else {
                            String msg = json.optString("msg", "获取服务器数据失败");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    /**
     * Sends the same holder, bank and coupon fields as requestVerify, plus the typed code and the
     * stored payBizNo, to paySubmit.
     */
    private void requestSubmit() {
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.paySubmit);
        String userId = SharedUtil.getString(context, "userId");
        Map<String, String> bMap = new HashMap<>();
        bMap.put("userId", userId);
        bMap.put("token", SharedUtil.getString(context, "token"));
        bMap.put("name", activity_repayment_pay_name_tv.getText().toString());
        bMap.put("mobile", activity_repayment_pay_mobile_tv.getText().toString());
        bMap.put("idCard", activity_repayment_pay_person_card_tv.getText().toString());
        bMap.put("bankCard", activity_repayment_pay_bank_card_tv.getText().toString());
        bMap.put("bankCode", bankCode);
        bMap.put("verifyCode", activity_repayment_pay_verify_edt.getText().toString());
        // payBizNo is null if no payInit call has succeeded on this screen yet.
        bMap.put("payBizNo", payBizNo);

        // The coupon precedence matches requestVerify, so both steps send the same coupon unless
        // one is picked between them.
        String couponId = getIntent().getStringExtra("couponId");
        if(kaJuan == null){
            if(couponId !=null){
                bMap.put("couponId",couponId);
            }
        }else{
            bMap.put("couponId",kaJuan.getId());
        }

        try {
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag", "requestSubmit");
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
                        if (success) {
                            // On success, the detail screen opens for the same recordId, and this
                            // screen finishes so Back does not return to the payment form.
                            Intent intent = new Intent(context, RepaymentBillDetailAllActivity.class);
                            intent.putExtra("recordId", getIntent().getStringExtra("recordId"));
                            startActivity(intent);
                            finish();
                        } else {
                            String msg = json.optString("msg", "获取服务器数据失败");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    @Override
    public void onBackPressed() {
        // Back simply closes the screen. Cleanup of the countdown happens in onDestroy.
        finish();
    }

    @Override
    protected void onDestroy() {
        // 页面关闭时停止倒计时
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The coupon screen, started with request code 1, reports a choice with result code 1 and
        // a Serializable "model" extra. Any other result leaves the earlier kaJuan and label as
        // they were.
        if (resultCode == 1) {
            // The stored coupon replaces any earlier choice, and its id is sent as couponId by
            // later payInit and paySubmit calls.
            kaJuan = (KaJuan) data.getSerializableExtra("model");
            huankuanjuan.setText(kaJuan.getTitle());
        }
    }
}
