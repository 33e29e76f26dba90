/*
 * Handles sign-up: the user enters a mobile number, requests a verification code, types a password
 * twice plus the code, and regist() posts all four to the server. Views and listeners are wired
 * only when NetWorkUtils.getNetworkState returns true. One onClick dispatches by view id to field
 * checks that only toast, to the code request, or to regist(). The countSeconds field links the
 * send-code button, which fires only at 60, with mCountHandler, which counts it down each second
 * after a successful code request and sets it back to 60 at zero.
 */
package com.peldania.peldania.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.NetWorkUtils;
import com.peldania.peldania.main.utils.Params;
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

public class RegistActivity extends BaseStatisticActivity implements View.OnClickListener{

    private Button getyanzhenma;
    private EditText registpsd;
    private EditText registYanzhenma;
    private EditText registsecondpsd;
    private Button regist_button;
    private EditText registtel;
    private ImageView checkBox;
    private ImageView registback;
    private TextView zhuce;
    private TextView getnoyanzhenma;
    private TextView yinsi;
    private Context mContext;
    TextView login_text_pwd;
    TextView login_text_confirmpwd;
    TextView login_text_change;
    ImageView mobile_img;
    ImageView password_img;
    ImageView password_second_img;
    /**
     * Seconds left before another code can be requested. 60 means no countdown is running, and
     * onClick sends a request only at exactly that value.
     */
    private int countSeconds = 60;
    /**
     * Filled by regist() from the input fields at the moment of sending. onClick uses its own
     * same-named locals instead of these.
     */
    String mobile;
    String pwd;
    String confirmPwd;
    String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_regist);
        // When this is false, initView and initEvent never run, so no view fields are bound and no
        // button responds. The user only sees the toast.
        if(NetWorkUtils.getNetworkState(mContext)) {
            initView();
            initEvent();
            initData();
        }else {
            Toast.makeText(this, "网络状况不佳,请检查您的网络设置",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
              registtel = (EditText) findViewById(R.id.moble_et);
              registpsd = (EditText) findViewById(R.id.password_et);
              registsecondpsd = (EditText) findViewById(R.id.password_second_et);
              registYanzhenma = (EditText) findViewById(R.id.yanzhengma);
              getyanzhenma = (Button) findViewById(R.id.getyanzhengma1);
              regist_button = (Button) findViewById(R.id.regist_button_btn);
              registback = (ImageView) findViewById(R.id.regist_left_back);
              checkBox = (ImageView) findViewById(R.id.checked_text);
              zhuce = (TextView) findViewById(R.id.zhucexieyi);
              getnoyanzhenma = (TextView) findViewById(R.id.getnoyanzhengma);
        mobile_img = (ImageView) findViewById(R.id.mobile_img);
        password_img = (ImageView) findViewById(R.id.password_img);
        password_second_img = (ImageView) findViewById(R.id.password_second_img);
    }
    /**
     * 初始化监听事件
     */
    private void initEvent() {
        regist_button.setOnClickListener(this);
        getyanzhenma.setOnClickListener(this);
        registpsd.setOnClickListener(this);
        registsecondpsd.setOnClickListener(this);
        registYanzhenma.setOnClickListener(this);
        zhuce.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        registback.setOnClickListener(this);
        getnoyanzhenma.setOnClickListener(this);
        // While the number field has focus, the clear icon is shown and tapping it empties the
        // field. A new click listener is attached on each focus gain, replacing the previous one.
        registtel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    mobile_img.setVisibility(View.VISIBLE);
                    mobile_img.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            registtel.setText("");
                        }
                    });
                }else {
                    mobile_img.setVisibility(View.GONE);
                }

            }
        });
        registpsd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus also empties the field, so returning to it discards the typed
                // password and it must be entered again. The second password field below behaves
                // the same way.
                if(hasFocus) {
                    password_img.setVisibility(View.VISIBLE);
                    registpsd.setText("");
                }else {
                    password_img.setVisibility(View.GONE);
                }
            }
        });
        registsecondpsd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    password_second_img.setVisibility(View.VISIBLE);
                    registsecondpsd.setText("");
                }else {
                    password_second_img.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initData() {

    }

    //点击事件处理
    public void onClick(View v) {
        // The field cases only show a toast when a value is invalid and record nothing, so
        // regist() can still be reached with any input.
        switch(v.getId()) {
            case R.id.yanzhengma://校验验证码是否为空
                String verifyCode = registYanzhenma.getText().toString();
                getVerifyCode(verifyCode);
                break;
            case R.id.getyanzhengma1:
                // After a successful code request, countSeconds drops from 60 toward 0 and is
                // reset to 60 by mCountHandler. During those roughly 60 seconds this branch shows
                // the no-resend toast instead.
                if(countSeconds == 60) {
                    String mobile = registtel.getText().toString();
                    try {
                        getMobile(mobile);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(this, "不能重复发送验证码!",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.regist_left_back:
                finish();
                break;
            case R.id.password_et:
                String pwd = registpsd.getText().toString();
                getFirstPwd(pwd);
                break;
            case R.id.password_second_et:
                // The first password is reread here so the comparison uses the field's current
                // text.
                String firstPwd = registpsd.getText().toString();
                String confirmPwd = registsecondpsd.getText().toString();
                getSecondPwd(firstPwd, confirmPwd);
                break;
            case R.id.getnoyanzhengma:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("是否需要拨打客服咨询电话400-1234-567" );
                builder.setCancelable(true);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // ACTION_DIAL opens the dialer with the number filled in. The user still
                        // has to start the call.
                        Uri uri= Uri.parse("tel:4001234567");
                        Intent intent=new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.show();

                break;
            case R.id.checked_text:
                // The check image keeps no checked state. Tapping it only shows the agreement
                // notice, and regist() does not consult it.
                showAgreementDialog();
                break;
            case R.id.zhucexieyi:
                startActivity(new Intent(this, ZhuCeXieYiActivity.class));
                break;
            case R.id.regist_button_btn://注册
                regist();
                break;
        }
    }

    /**
     * 注册逻辑
     */
    private void regist() {
        // Reads all four fields at send time and runs none of the field checks, so the server's
        // reply alone decides the outcome.
        mobile = registtel.getText().toString();
        // The number is stored before the request is made, so it is kept even when registration
        // fails.
        SharedUtil.putString(mContext, "mobile", mobile);
        pwd = registpsd.getText().toString();
        confirmPwd = registsecondpsd.getText().toString();
        verifyCode = registYanzhenma.getText().toString();

        // The body is copied from bMap only after Params.getParams has been given the map, so it
        // carries the map as it stands after that call. An encoding failure there is only printed
        // and the post still goes out.
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.login_port);
        Map<String, String> bMap = new HashMap<String, String>();
        bMap.put("mobile", mobile);
        bMap.put("pwd", pwd);
        bMap.put("confirmPwd", confirmPwd);
        bMap.put("verifyCode", verifyCode);
        try {
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for(String key:bMap.keySet()) {
            params.addBodyParameter(key,bMap.get(key));
        }
        Log.e("tag", "注册的regist");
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
                // A null body is ignored without any message.
                if (result != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        Log.w("tag", "jsonObject"+jsonObject);
                        // getString throws if "success" or "msg" is missing. The catch below then
                        // shows the same message as a failed request.
                        String state = jsonObject.getString("success");
                        // The raw success value is saved before branching, whatever it is.
                        SharedUtil.putString(mContext,"success",state);
                        String msg = jsonObject.getString("msg");
                        // Only the string true navigates: it shows the server message, opens
                        // LoginActivity2 and finishes this screen so back does not return here.
                        // The string false just shows the message, and any other value shows
                        // nothing.
                        if("true".equals(state)) {
                            Toast.makeText(RegistActivity.this,msg, Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(RegistActivity.this,LoginActivity2.class));
                            finish();
                        }else if("false".equals(state)) {
                            Toast.makeText(RegistActivity.this,msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(RegistActivity.this,"注册信息异常",Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failures get the same message as an unreadable reply.
                Toast.makeText(RegistActivity.this,"注册信息异常",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 校验第一次输入的密码
     */
    private void getFirstPwd(String pwd) {
        // Empty is tested first so it gets its own message rather than the format one. A non-empty
        // input failing checkUserPassword, such as abcdef, gets the format message.
        if("".equals(pwd)){
            Toast.makeText(RegistActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
        }else if(!RegistActivity.checkUserPassword(pwd)) {
            Toast.makeText(RegistActivity.this, "请输入字母和数字组成的密码", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 两次输入密码是否一致
     */
    private void getSecondPwd(String pwd, String confirmPwd) {
        // Mismatch is tested first, so an empty confirmation under a non-empty first password
        // reports a mismatch, not emptiness. Once the two match, checking confirmPwd also covers
        // the first password.
        if(!pwd.equals(confirmPwd)) {
            Toast.makeText(RegistActivity.this, "两次输入的密码不一致，请再次输入", Toast.LENGTH_SHORT).show();
        }else if("".equals(confirmPwd)) {
            Toast.makeText(RegistActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
        }else if(!RegistActivity.checkUserPassword(confirmPwd)) {
            Toast.makeText(RegistActivity.this, "请输入字母和数字组成的密码", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 验证码是否为空
     */
    private void getVerifyCode(String verifyCode) {
        // Only emptiness is checked. The code's length and content are left to the server.
        if("".equals(verifyCode)){
            Toast.makeText(RegistActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *协议栏
     */
    private void showAgreementDialog() {
        // Both buttons only close the dialog, and neither choice is recorded.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("提示");
        alertDialog.setMessage("请阅读并同意提款协议和隐私政策");
        alertDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();

    }

    /**
     * 校验手机号码并请求验证码
     */
    private void getMobile(String mobile) throws UnsupportedEncodingException {
        // Checks run in order: empty number, then isMobileNO, and only a number passing both is
        // sent. Either failure shows a dialog rather than a toast.
        if( "".equals(mobile)) {
            Log.w("tag", "mobile="+mobile);
            new AlertDialog.Builder(mContext).setTitle("提示").setMessage("手机号码不能为空").setCancelable(true).show();
        }else if(!isMobileNO(mobile)){
            new AlertDialog.Builder(mContext).setTitle("提示").setMessage("请输入正确的手机号码").setCancelable(true).show();
        }else {
            requestVerifyCode(mobile);
        }
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode(String mobile) throws UnsupportedEncodingException{
        Map<String, String> bMap = new HashMap<String, String>();
        // Type 1 is sent with the number. Any UnsupportedEncodingException from Params.getParams
        // propagates to onClick, where it is printed and the post is skipped.
        bMap.put("type","1");
        bMap.put("mobile", mobile);

        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.verifyCode_port);
        Params.getParams(bMap);
        for(String key:bMap.keySet()) {
            params.addBodyParameter(key,bMap.get(key));
        }
        Log.e("tag", "注册的验证码params=" + params);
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
                JSONObject jsonObject;
                String msg;
                // A JSONException, including one from a missing success or msg, is only printed
                // with no message shown. The countdown starts only when success is the string
                // true.
                try {
                    jsonObject = new JSONObject(result);
                    Log.e("tag", "jsonObject2" + jsonObject);
                    String state = jsonObject.getString("success");
                    msg = jsonObject.getString("msg");
                    Log.e("tag","获取验证码=="+msg);
                    if("true".equals(state)) {
                        Toast.makeText(RegistActivity.this,msg,Toast.LENGTH_SHORT).show();
                        startCountBack();// 开始倒计时
                    }else {
                        Toast.makeText(RegistActivity.this, msg,Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The countdown does not start on failure, so countSeconds stays 60 and the button
                // can be tapped again at once.
                Toast.makeText(RegistActivity.this, "获取验证码异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 开始倒计时
     */
    private void startCountBack() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the starting value, 60, then posts the first tick with no delay, so the
                // label changes to 59 almost at once.
                getyanzhenma.setText("" + countSeconds);
                mCountHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * 自定义倒计时
     */
    private Handler mCountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick above zero decrements, updates the label and schedules the next tick one
            // second later. Trace: 60 becomes 59 on the first tick and 0 on the sixtieth. The tick
            // after that resets to 60 and shows the retry text, which reopens the send-code branch
            // in onClick.
            if (countSeconds > 0) {
                --countSeconds;
                getyanzhenma.setText("(" + countSeconds + ")" + "后获取验证码");
                mCountHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                countSeconds = 60;
                getyanzhenma.setText("请重新获取验证码");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //退出界面时停止倒计时
        mCountHandler.removeCallbacksAndMessages(null);
    }

    //注册验证手机号码正则表达式
    public static boolean isMobileNO(String tel) {
        // Accepts exactly 11 digits: a three-digit prefix from the listed groups (13 with any
        // digit, 15 except 154, 14 with 5, 7 or 9, 17 with 1, 3, 5, 6 or 8, 18 with any digit),
        // followed by 8 more digits. A 146 prefix or a 10-digit string fails.
        Pattern p = Pattern.compile("^(13[0-9]|15([0-3]|[5-9])|14[579]|17[13568]|18[0-9])\\d{8}$");
        Matcher m = p.matcher(tel);
        // matches() is evaluated again on return. Both calls see the whole input and give the same
        // result.
        System.out.println(m.matches()+"---");
        return m.matches();
    }

    //注册密码输入格式判断
    public static boolean checkUserPassword(String userpassword) {
        // The first character must be a letter, followed by 5 to 9 letters or digits, so the
        // length is 6 to 10. The lookahead rejects all-letter strings, so at least one digit is
        // needed. Example: abc123 passes, abcdef fails the lookahead, 1abcde fails the
        // first-letter rule and abc12 is too short.
        Pattern p = Pattern.compile("^(?![a-zA-Z]+$)[a-zA-Z][0-9A-Za-z]{5,9}$");
        Matcher m = p.matcher(userpassword);
        return m.matches();
    }

}
