/*
 * Shows the about-and-more screen: its back image closes the activity, and two text entries open
 * the FeedBack and AbdoutZLWallet activities. One onClick handles all three, telling them apart by
 * view id, so initEvent attaches the listeners only after initView has found the views.
 */
package com.peldania.peldania.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;

/**
 * 描述：关于更多界面的活动
 **/
public class AboutMoreActivity extends BaseStatisticActivity implements View.OnClickListener {

    private ImageView more_back;
    private TextView feedback;
    private TextView aboutzl_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutmore);
        initView();
        initEvent();
    }

    private void initView() {
        more_back= (ImageView) findViewById(R.id.more_back);
        feedback= (TextView) findViewById(R.id.feedback);
        aboutzl_tv= (TextView) findViewById(R.id.aboutzl_tv);
    }

    private void initEvent() {
        more_back.setOnClickListener(this);
        feedback.setOnClickListener(this);
        aboutzl_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click on any other view matches no case and does nothing.
        switch (v.getId()){
            case R.id.more_back: finish(); break;
            case R.id.feedback: startActivity(new Intent(AboutMoreActivity.this, FeedBack.class));break;
            case R.id.aboutzl_tv: startActivity(new Intent(AboutMoreActivity.this, AbdoutZLWallet.class));break;
        }
    }
}
