/*
 * Personal info screen. Every time it resumes, it shows the name, mobile and avatar saved in
 * SharedUtil. It opens the password and mobile change screens. Logout removes the saved login and
 * profile keys and closes the screen.
 */
package com.peldania.peldania.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.SharedUtil;

/**
 * 个人信息：头像、姓名、手机号（MyFragment 保存的），修改密码、更换手机号、退出登录
 */
public class PersonMessageActivity extends BaseStatisticActivity implements View.OnClickListener {

    private ImageView person_avatar_iv;
    private TextView person_name_tv, person_mobile_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personmessage);
        person_avatar_iv = (ImageView) findViewById(R.id.person_avatar_iv);
        person_name_tv = (TextView) findViewById(R.id.person_name_tv);
        person_mobile_tv = (TextView) findViewById(R.id.person_mobile_tv);
        findViewById(R.id.person_back_iv).setOnClickListener(this);
        findViewById(R.id.person_changepassword).setOnClickListener(this);
        findViewById(R.id.person_changemobile).setOnClickListener(this);
        findViewById(R.id.person_logout_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 更换手机号后回到这里要显示新号码，所以每次都重新读取
        person_name_tv.setText("姓名：" + SharedUtil.getString(this, "name"));
        person_mobile_tv.setText("手机号：" + SharedUtil.getString(this, "mobile"));
        // A load is requested only when an avatar is saved; otherwise the layout's image stays.
        String avatar = SharedUtil.getString(this, "avatar");
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.getInstance().displayImage(avatar, person_avatar_iv);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_back_iv:
                finish();
                break;
            case R.id.person_changepassword:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.person_changemobile:
                startActivity(new Intent(this, ChangeMobileActivity.class));
                break;
            case R.id.person_logout_btn:
                //退出登录：清除登录信息和个人资料
                String[] keys = {"success", "userId", "token", "mobile", "name", "avatar"};
                for (String key : keys) {
                    SharedUtil.clearData(this, key);
                }
                // Closing returns to the previous screen, which can then read the cleared keys.
                finish();
                break;
        }
    }
}
