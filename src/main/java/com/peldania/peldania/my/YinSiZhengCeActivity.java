/*
 * Shows the activity_yinsizhengce layout with a back image that finishes the activity. Nothing is
 * loaded and nothing else is handled.
 */
package com.peldania.peldania.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;

public class YinSiZhengCeActivity extends BaseStatisticActivity {
	private ImageView yinsiback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yinsizhengce);
		yinsiback = (ImageView)findViewById(R.id.yinsiback);
		// finish returns to whichever screen started this one.
		yinsiback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
