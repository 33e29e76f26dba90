/*
 * Reports each activity's resume and pause to the Umeng MobclickAgent, after the framework's own
 * handling; a subclass that overrides onResume or onPause must call super, or the page is not
 * recorded.
 */
package com.peldania.peldania.main.ui.widget.model;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 所有页面的基类：页面统计（友盟）
 */
public class BaseStatisticActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
