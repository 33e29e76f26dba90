/*
 * Sets the about screen's layout, wires the back button to finish, and fills the version label
 * from CacheApp.
 */
package com.peldania.peldania.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.my.config.CacheApp;

/**
 * 关于我们：应用名称和版本号
 */
public class AbdoutZLWallet extends BaseStatisticActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutzlwallet);
        findViewById(R.id.aboutzl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView aboutzl_version = (TextView) findViewById(R.id.aboutzl_version);
        // The "V" prefix is added here, so the version name is shown directly after it with
        // nothing in between.
        aboutzl_version.setText("版本号：V" + CacheApp.getInstance().getVersionName());
    }
}
