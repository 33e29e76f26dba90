/*
 * Changes the account password. The three password fields are read as typed, without trimming, and
 * posted with the stored userId and token to a path built from HttpUrl.ChangerPassword and userId.
 * This happens only when JudgeSuccessState.IsLogin reports a login. The server's "msg" is shown
 * whether the change succeeds or fails, and a "true" success also opens LoginActivity2. Both
 * new-password entries are sent, as newPassword and confirmPassword, with no comparison between
 * them on this screen.
 */
package com.peldania.peldania.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.utils.JudgeSuccessState;
import com.peldania.peldania.my.utils.ReplacedUserId;
import com.peldania.peldania.main.utils.SharedUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 修改密码界面
 */
public class ChangePasswordActivity extends BaseStatisticActivity implements View.OnClickListener{

    private Context mContext;
    private ImageView changepsd_back_iv;
    private EditText old_psd_et,new_psd_et,new_pwd_second_et;
    private Button commit_new_pwd_btn;
    /**
     * CommitNewPwd overwrites these on every submit; no other code here reads them.
     */
    private String oldPsd,newPsd,newPsd2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_changepassword);
        initView();
        initEvent();
        initDate();


    }
    private void initView() {
        changepsd_back_iv = (ImageView) findViewById(R.id.changepsd_back_iv);
        old_psd_et = (EditText) findViewById(R.id.oldpassword);
        new_psd_et = (EditText) findViewById(R.id.newpassword);
        new_pwd_second_et = (EditText) findViewById(R.id.newsecondpassword);
        commit_new_pwd_btn = (Button) findViewById(R.id.change_button_btn);
    }

    private void initEvent() {
        changepsd_back_iv.setOnClickListener(this);
        // The three text fields are registered too, but onClick has no case for their ids, so
        // tapping them does nothing beyond normal focus.
        old_psd_et.setOnClickListener(this);
        new_psd_et.setOnClickListener(this);
        new_pwd_second_et.setOnClickListener(this);
        commit_new_pwd_btn.setOnClickListener(this);
    }

    private void initDate() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.changepsd_back_iv:
                finish();
                break;
            case R.id.change_button_btn:
                //判断登陆状态
                Log.e("tag","判断登录状态=="+ JudgeSuccessState.IsLogin(mContext));
                // When IsLogin reports false, the click does nothing and shows no message.
                if (JudgeSuccessState.IsLogin(mContext)){
                    try {
                        // An UnsupportedEncodingException from Params.getParams aborts before
                        // anything is posted, and only its trace is printed.
                        CommitNewPwd();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 提交更换的密码
     */
    private void CommitNewPwd() throws UnsupportedEncodingException {
        String userId = SharedUtil.getString(mContext, "userId");
        //获取旧的密码
        oldPsd = old_psd_et.getText().toString();
        //获取新的密码
        newPsd = new_psd_et.getText().toString();
        //第二次输入的密码
        newPsd2 = new_pwd_second_et.getText().toString();

        // ReplacedUserId.Replaced builds the path from the template and userId; the result is
        // appended to HttpUrl.HTTPService_outPort.
        String changePassword = ReplacedUserId.Replaced(HttpUrl.ChangerPassword,userId);
        Log.e("tag","changePassword= "+changePassword);
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + changePassword);

        Map<String,String> bMap = new HashMap<>();

        bMap.put("oldPassword",oldPsd);
        bMap.put("newPassword",newPsd);
        bMap.put("confirmPassword",newPsd2);
        bMap.put("userId",userId);
        bMap.put("token", SharedUtil.getString(mContext, "token"));

        // This call runs on the map before its entries are copied into the body. Its exception is
        // not caught here, so a throw leaves the method before the request is built.
        Params.getParams(bMap);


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
                try {
                    // A reply that is not JSON, or lacks "success" or "msg", lands in the catch
                    // block, which shows the same message as a failed request.
                    JSONObject jsonObject = new JSONObject(result);
                    String state = jsonObject.getString("success");
                    String msg = jsonObject.getString("msg");
                    if ("true".equals(state)){
                        // The server's message is shown for success and failure alike, so the
                        // wording comes entirely from the reply.
                        Toast.makeText(ChangePasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                        //如果修改成功，跳转到登陆界面
                        startActivity(new Intent(ChangePasswordActivity.this,LoginActivity2.class));
                    }else{
                        Toast.makeText(ChangePasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ChangePasswordActivity.this, "修改密码异常", Toast.LENGTH_SHORT).show();
                }
            }

            // Network errors tell the user the change failed; cancellations are ignored.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ChangePasswordActivity.this, "修改密码异常", Toast.LENGTH_SHORT).show();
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
