/*
 * Main screen that holds three fragments in one container and switches tabs by showing one
 * fragment and hiding the rest. The fragments are created once, or recovered by their tags after
 * recreation. The chosen tab survives recreation through the saved state and can be set from
 * outside with a tab extra. While the firstused flag is still true, it sends the user to the guide
 * screen and closes.
 */
package com.peldania.peldania.main.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.credit.CreditFragment;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.money.MenoyFragment;
import com.peldania.peldania.my.MyFragment;

/**
 * 首页：第一次使用先进引导页；之后是借款、信用、我的三个页签
 */
public class HomeActivity extends BaseStatisticActivity implements View.OnClickListener {
    private Fragment[] fragments = new Fragment[3];
    private TextView[] tabs = new TextView[3];
    /**
     * Index of the shown tab. It is saved in onSaveInstanceState and used as the default when a
     * new intent lacks a tab extra.
     */
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //第一次使用，进入引导页（引导页写入 flag=false 后再回到首页）
        if (getSharedPreferences("firstused", MODE_PRIVATE).getBoolean("flag", true)) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
            // Returning here skips setContentView, so none of the tab setup runs.
            return;
        }
        setContentView(R.layout.activity_home);
        tabs[0] = (TextView) findViewById(R.id.home_tab_menoy);
        tabs[1] = (TextView) findViewById(R.id.home_tab_credit);
        tabs[2] = (TextView) findViewById(R.id.home_tab_my);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            tabs[i].setOnClickListener(this);
            //页面重建时沿用系统恢复的Fragment
            fragments[i] = fm.findFragmentByTag("tab" + i);
            if (fragments[i] == null) {
                fragments[i] = i == 0 ? new MenoyFragment() : i == 1 ? new CreditFragment() : new MyFragment();
                // The tags tab0 to tab2 are what findFragmentByTag looks for on recreation.
                ft.add(R.id.home_container, fragments[i], "tab" + i);
            }
        }
        // The add transaction is committed before selectTab starts its own, so the show and hide
        // calls act on fragments that are already added.
        ft.commit();
        selectTab(savedInstanceState == null ? 0 : savedInstanceState.getInt("tab"));
    }

    /** 带 "tab" 回到首页（如人脸认证完成后）时显示该页签 */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectTab(intent.getIntExtra("tab", currentTab));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", currentTab);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                selectTab(i);
            }
        }
    }

    /** 显示第 index 个页签，隐藏其他 */
    private void selectTab(int index) {
        currentTab = index;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
            // The selected label uses the lift color, and the others use the system dark gray.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.lift : android.R.color.darker_gray));
        }
        ft.commit();
    }
}
