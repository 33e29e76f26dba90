/*
 * Lets the user move the account to a new phone number in three network steps. The old number is
 * read from SharedUtil into a read-only view. One button asks the server to send a code to the old
 * number, and another asks for a code to a typed new number that must pass isMobileNO. Each
 * accepted code request starts its own one-second countdown on its button, driven by a Handler
 * paired with a counter field. The submit button posts both numbers, both typed codes, the stored
 * userId and the token in one request; on success it replaces the stored "mobile" value and opens
 * LoginActivity2. Submit reads only the fields, so it does not require either code request to have
 * been made first.
 */
package com.peldania.peldania.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.utils.ReplacedUserId;
import com.peldania.peldania.main.utils.SharedUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 更换手机号界面
 */
public class ChangeMobileActivity extends BaseStatisticActivity implements View.OnClickListener{

    /**
     * Holds this activity; startCountBack and startCountBack2 cast it back to Activity to call
     * runOnUiThread.
     */
    private Context mContext;
    private ImageView changemobile_back_iv;
    private Button changenobile_button_btn,getOldConfirm,getnewConfirm;
    private String oldtel,newtel;
    private EditText oldConfirm,newmobile_et,newConfirm;
    private TextView oldmoble_et;
    /**
     * Shared by mCountHandler and startCountBack. It goes back to 60 only when a countdown runs
     * out, so restarting in the middle of a run continues from the current value rather than from
     * 60.
     */
    private int countSeconds = 60;//倒计时60秒
    private int newCountSeconds = 60;//倒计时60秒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_changemobile);

        // initView must run before initEvent, because initEvent calls setOnClickListener on the
        // views that initView looks up.
        initView();
        initEvent();
        initData();

    }
    private void initView() {
        changemobile_back_iv = (ImageView) findViewById(R.id.changemobile_back_iv);
        getOldConfirm = (Button) findViewById(R.id.getOldConfirm);
        getnewConfirm = (Button) findViewById(R.id.getnewConfirm);
        changenobile_button_btn = (Button) findViewById(R.id.changenobile_button_btn);
        oldmoble_et = (TextView) findViewById(R.id.oldmoble_et);
        oldConfirm = (EditText) findViewById(R.id.oldConfirm);
        newmobile_et = (EditText) findViewById(R.id.newmobile_et);
        newConfirm = (EditText) findViewById(R.id.newConfirm);
    }

    private void initEvent() {
        changemobile_back_iv.setOnClickListener(this);
        getOldConfirm.setOnClickListener(this);
        getnewConfirm.setOnClickListener(this);
        changenobile_button_btn.setOnClickListener(this);
    }

    private void initData() {
        // The number comes from SharedUtil key "mobile", the same key CommitMobile overwrites on
        // success, so reopening this screen later shows the new number.
        Log.e("tag","mobile==="+ SharedUtil.getString(mContext,"mobile"));
        //获取旧的手机号
        oldmoble_et.setText(SharedUtil.getString(mContext,"mobile"));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.changemobile_back_iv:
                finish();
                break;
            case R.id.getOldConfirm:
                //获取当前注册的手机号
                oldtel = oldmoble_et.getText().toString().trim();
                Log.e("tag","oldtel="+oldtel);
                if(oldtel!=null)
                {
                    // getOldConfirm declares UnsupportedEncodingException from Params.getParams;
                    // if it is thrown, the method stops before posting, so no request is sent and
                    // only the trace is printed.
                    try {
                        getOldConfirm(oldtel);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.getnewConfirm:
                //获取新的手机号
                newtel = newmobile_et.getText().toString();
                if (newtel != null&&isMobileNO(newtel))
                {
                    getnewMobile(newtel);
                }else{
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.changenobile_button_btn:
                CommitMobile();
                break;

        }
    }

    /**
     * Posts both numbers and both codes in one request. oldMobile is the old number shown on
     * this screen.
     */
    private void CommitMobile() {
        // All four fields are trimmed before they are sent, so "13812345678 " is posted as
        // "13812345678".
        String oldMobile = oldmoble_et.getText().toString().trim();
        String verifyCode = oldConfirm.getText().toString().trim();
        String newMobile = newmobile_et.getText().toString().trim();
        String confirmVerifyCode = newConfirm.getText().toString().trim();
        String userId = SharedUtil.getString(mContext,"userId");
        // The request path is built by passing HttpUrl.ChangerMobile and the stored userId to
        // ReplacedUserId.Replaced, then appended to HttpUrl.HTTPService_outPort.
        String changeMobileUrl = ReplacedUserId.Replaced(HttpUrl.ChangerMobile,userId);
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + changeMobileUrl);
        Map<String,String> bMap = new HashMap<>();
        bMap.put("oldMobile",oldMobile); //  获取的旧手机号
        bMap.put("verifyCode",verifyCode);//  获取的旧手机号的验证码
        bMap.put("newMobile", newMobile)  ;//new_mobile
        bMap.put("token", SharedUtil.getString(mContext, "token"));
        bMap.put("confirmVerifyCode",confirmVerifyCode);// 获取的新的手机号验证码
        bMap.put("userId",userId);
        // Params.getParams runs on the map before its entries are copied into the body. If it
        // throws, the trace is printed and the request still goes out with the map as it stands.
        try {
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Each map entry becomes one form body parameter, in HashMap iteration order.
        for (String key:bMap.keySet()){
            params.addBodyParameter(key,bMap.get(key));
        }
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
                // Only a reply with success "true" saves the new number and opens the login
                // screen; a failure reported in the body shows the failure message.
                boolean success = false;
                try {
                    // Both a null body and one that fails to parse leave success false, so either
                    // case shows the failure toast.
                    success = result != null && "true".equals(new JSONObject(result).getString("success"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (success){

                    //旧的手机号码
                    String mobileNo = SharedUtil.getString(mContext, "mobile");
                    //新的手机号码作为保存好的手机号
                    String newMobileNo = newmobile_et.getText().toString();

                    //保存手机号
                    SharedUtil.clearData(mContext,"mobile");
                    Log.e("tag", "mobile===" + SharedUtil.getString(mContext, "mobile"));
                    // The saved value is the new-number field's text as it reads when the reply
                    // arrives, without trimming. clearData runs first, so the key ends up holding
                    // only this value.
                    SharedUtil.putString(mContext,"mobile",newMobileNo);
                    Toast.makeText(ChangeMobileActivity.this, "更换手机号成功", Toast.LENGTH_SHORT).show();
                    // This screen is not finished, so pressing back from the login screen returns
                    // here.
                    startActivity(new Intent(ChangeMobileActivity.this,LoginActivity2.class));
                }else{

                    Toast.makeText(ChangeMobileActivity.this, "更换手机号失败", Toast.LENGTH_SHORT).show();
                }
            }

            // Network failures save nothing and show the failure message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ChangeMobileActivity.this, "更换手机号失败", Toast.LENGTH_SHORT).show();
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
     * 获取旧的手机号码的验证码，向手机发送验证的信息，填写的验证码输入EditText中
     */
    private void getOldConfirm(String oldtel) throws UnsupportedEncodingException {
        Log.e("tag", "oldtel=" + oldtel);
        // Uses the same endpoint as getnewMobile; the two requests differ only in type "3" versus
        // "4" and the number sent.
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort+ HttpUrl.verifyCode_port);
        Map<String, String> bMap = new HashMap<>();
        bMap.put("type", "3");
        bMap.put("mobile",oldtel);
        Params.getParams(bMap);
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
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
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("tag","获取旧手机号验证码="+jsonObject);
                    String state = jsonObject.getString("success");
                    // getString throws when "msg" is missing, so such a reply lands in the catch
                    // block with no toast and no countdown, even when success is "true".
                    String msg = jsonObject.getString("msg");//返回的提示信息
                    if ("true".equals(state))
                    {
                        Toast.makeText(ChangeMobileActivity.this, "验证码请求成功，请注意查收", Toast.LENGTH_SHORT).show();
                        // The countdown starts only after the server accepts the request. The
                        // button stays enabled; pressing it again while one is running keeps a
                        // single countdown (startCountBack drops the pending tick).
                        startCountBack();//开始倒计时
                    }else {
                        Toast.makeText(ChangeMobileActivity.this, "验证码请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A request-level error shows this toast and does not start the countdown.
                Toast.makeText(ChangeMobileActivity.this, "获取验证码异常，请检查您的设备信息", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    //获取新的手机号的验证码
    public void getnewMobile(String mobile)
    {

        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.verifyCode_port);
        Map<String,String> bMap = new HashMap<>();

        // Type "4" is sent for the new number, against type "3" in getOldConfirm.
        bMap.put("type", "4");
        bMap.put("mobile",mobile);
        try {
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        for (String key:bMap.keySet()){
            params.addBodyParameter(key,bMap.get(key));
        }
        Log.e("tag","新手机号params="+params);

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
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("tag","新手机号的数据="+jsonObject);
                    String success = jsonObject.getString("success");
                    // Unlike the old-number reply, this one needs only "success", so a reply
                    // without "msg" can still start the countdown.
                    if ("true".equals(success)){
                        Toast.makeText(ChangeMobileActivity.this, "验证码请求成功", Toast.LENGTH_SHORT).show();
                        startCountBack2();//开始倒计时
                    }
                    else {
                        Toast.makeText(ChangeMobileActivity.this, "验证码请求失败", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A body that fails to parse only prints the trace; no toast is shown and no
                    // countdown starts.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ChangeMobileActivity.this, "获取验证码异常，请检查您的设备信息", Toast.LENGTH_SHORT).show();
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
     * 判断手机号是否正确
     */
    public static boolean isMobileNO(String tel) {

        // Accepts exactly 11 digits with one of the listed prefixes. For example 13812345678
        // matches, while +8613812345678 and 19912345678 do not.
        Pattern p = Pattern
                .compile("^(13[0-9]|15([0-3]|[5-9])|14[579]|17[13568]|18[0-9])\\d{8}$");

        Matcher m = p.matcher(tel);
        System.out.println(m.matches()+"---");
        return m.matches();
    }

    /**
     * 获取旧的手机号验证码
     */
    private Handler mCountHandler = new Handler() {
        // Each message is one tick. Starting from 60, the first tick shows "(59)" and reposts; the
        // tick that reaches 0 shows "(0)" and reposts once more. That last tick finds 0, resets
        // the counter to 60 and shows the retry text, so a full run lasts about 60 seconds.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (countSeconds > 0) {
                --countSeconds;
                getOldConfirm.setText("(" + countSeconds + ")后获取验证码");
                // The next tick is posted with what 0, the code that startCountBack's
                // removeMessages(0) clears when it restarts the countdown.
                mCountHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                // Resetting here lets the next startCountBack begin a full 60-second run.
                countSeconds = 60;
                getOldConfirm.setText("请重新获取验证码");
            }
        }
    };
    /**
     * 获取新的手机号验证码
     */
    private Handler mCountHandler2 = new Handler() {
        // Mirrors mCountHandler but uses newCountSeconds and getnewConfirm. Because each countdown
        // has its own handler and counter, the two run independently.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (newCountSeconds > 0) {
                --newCountSeconds;
                getnewConfirm.setText("(" + newCountSeconds + ")后获取验证码");
                mCountHandler2.sendEmptyMessageDelayed(0, 1000);
            } else {
                newCountSeconds = 60;
                getnewConfirm.setText("请重新获取验证码");
            }
        }
    };


    /**
     * 旧的手机号的倒计时
     */
    private void startCountBack() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the bare count, for example "60", until the tick sent right after replaces
                // it with "(59)后获取验证码".
                getOldConfirm.setText(countSeconds + "");
                mCountHandler.removeMessages(0);//只留一个倒计时
                mCountHandler.sendEmptyMessage(0);
            }
        });

    }
    /**
     * 新的手机号码的倒计时
     */
    private void startCountBack2() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getnewConfirm.setText(newCountSeconds + "");
                mCountHandler2.removeMessages(0);//只留一个倒计时
                mCountHandler2.sendEmptyMessage(0);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //退出界面时停止倒计时
        mCountHandler.removeCallbacksAndMessages(null);
        // Passing null removes every pending message and callback of each handler, so no tick
        // updates a button after the screen is destroyed.
        mCountHandler2.removeCallbacksAndMessages(null);
    }

}
