/*
 * Collects a bank card number and the card's bound phone number, and requests an SMS verification
 * code for that phone. A click on the code button checks the phone with isMobileNO and posts it to
 * HttpUrl.verifyCode_port. When the server reports success, a one-second countdown starts on
 * mCountHandler. countCode is the shared state: it sits at 60 while idle, and any other value
 * means a countdown is running and blocks further requests. onDestroy drops pending countdown
 * messages.
 */
package com.peldania.peldania.my;

import android.app.AlertDialog;
import android.content.Context;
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
import com.peldania.peldania.main.utils.Params;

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
 * 描述：添加银行卡界面
 **/
public class AddBankCardMessageActivity extends BaseStatisticActivity implements View.OnClickListener {

    /****** 变量声明 *****/
    private int countCode = 60;
    private Context mContext;
    /*****控件声明*****/
    private ImageView addbank_back;
    private Button addbank_verconfirmcode;
    private TextView changbank;
    private EditText addbanknumber;
    private EditText premobile_et;  //绑定手机
    private EditText put_verconfirmcode; //输入验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_addbankcard);
        initView();
        initEvent();
        initData();
    }

    //实例化  布局
    private void initView() {
        addbank_back = (ImageView) findViewById(R.id.addbank_back);
        addbank_verconfirmcode = (Button) findViewById(R.id.addbank_verconfirmcode);
        changbank = (TextView) findViewById(R.id.changbank);
        addbanknumber = (EditText) findViewById(R.id.addbanknumber);
        premobile_et = (EditText) findViewById(R.id.premobile_et);
        put_verconfirmcode = (EditText) findViewById(R.id.put_verconfirmcode);
    }

    //添加监听
    private void initEvent() {
        addbank_back.setOnClickListener(this);
        addbank_verconfirmcode.setOnClickListener(this);

    }

    //初始化
    private void initData() {


    }

    /*** 点击事件*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addbank_back:

                finish();

                break;
            case R.id.addbank_verconfirmcode: {

                // Only an idle counter (60) lets a request start; during a countdown the value is
                // between 0 and 59 and the click just shows a toast.
                if (countCode == 60) {
                    //获取手机号
                    String bankmobile = premobile_et.getText().toString();
                    getBankverconfirmCode(bankmobile);

                } else {
                    Toast.makeText(this, "不能重复发送验证码", Toast.LENGTH_SHORT).show();
                }

            }


            break;

            default:
                break;
        }

    }


/***
     * 检验手机号
     */
    private void getBankverconfirmCode(String bankmobile) {
        // The text is not trimmed, so blank input such as spaces passes this check and is then
        // rejected by the pattern.
        if ("".equals(bankmobile)) {
            Log.w("tag", "mobile=" + bankmobile);
            new AlertDialog.Builder(mContext).setTitle("提示").setMessage("手机号码不能为空")
                    .setCancelable(true).show();
        } else if (!isMobileNO(bankmobile)) {
            new AlertDialog.Builder(mContext).setTitle("提示").setMessage("请输入正确的手机号码")
                    .setCancelable(true).show();
        } else {
            requestVerifyCode(bankmobile);
        }
    }

    //-----------------------------请求验证码------------------------------------
    private void requestVerifyCode(String bankmobile) {
        Map<String, String> bMap = new HashMap<String, String>();
        bMap.put("type", "2");
        bMap.put("mobile", bankmobile);
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.verifyCode_port);
        // The mobile number and type pass through Params.getParams before being copied into the
        // body; an encoding failure is only printed and the request still goes out.
        try {
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server message is shown whatever the outcome; if the reply lacks "msg"
                    // or "success", getString throws and the countdown never starts, leaving the
                    // button usable.
                    Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    if ("true".equals(jsonObject.getString("success"))) {
                        mCountHandler.sendEmptyMessage(0);// 开始倒计时
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(mContext, "获取验证码异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //倒计时：countCode 从 60 减到 0 后回到 60
    private Handler mCountHandler = new Handler() {
        // Each message lowers countCode by one, shows it on the button and schedules the next
        // message one second later. Starting from 60, the button shows (59) down to (0). The
        // message after (0) finds 0, resets the counter to 60 and shows the retry text, so a new
        // code can be requested about sixty seconds after the first.
        @Override
        public void handleMessage(Message msg) {
            if (countCode > 0) {
                --countCode;
                addbank_verconfirmcode.setText("(" + countCode + ")" + "后获取验证码");
                mCountHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                countCode = 60;
                addbank_verconfirmcode.setText("请重新获取验证码");
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removing every pending message stops a countdown tick from updating the button after the
        // activity is destroyed.
        super.onDestroy();
        //退出界面时停止倒计时
        mCountHandler.removeCallbacksAndMessages(null);
    }

    //校验手机号格式
    public static boolean isMobileNO(String tel) {
        // Accepts exactly 11 digits: a listed two- or three-digit prefix followed by 8 digits.
        Pattern p = Pattern
                .compile("^(13[0-9]|15([0-3]|[5-9])|14[579]|17[13568]|18[0-9])\\d{8}$");
        // For example, 13812345678 matches, while 15412345678 fails because 154 is not among the
        // 15 prefixes, and 1381234567 fails by having only ten digits.
        Matcher m = p.matcher(tel);
        System.out.println(m.matches() + "---");
        return m.matches();
    }


}
