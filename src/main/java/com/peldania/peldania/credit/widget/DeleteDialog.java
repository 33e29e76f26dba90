/*
 * Shows a centered two-button confirmation dialog and passes each tap to an OnBtnClick listener as
 * a flag: DISMISS_ONCLICK for cancel and ONSURE_ONCLICK for sure. Neither button closes the
 * dialog, so the listener must call dismiss itself.
 */
package com.peldania.peldania.credit.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldania.peldania.R;

public class DeleteDialog extends Dialog {
	private TextView tv_cancel, tvSure;
	/**
	 * Public and optional; while no listener is set, both buttons do nothing.
	 */
	public OnBtnClick onBtnClick;

	public static interface OnBtnClick {
		public void onClick(int flag);
	}

	public void setOnBtnClick(OnBtnClick onBtnClick) {
		this.onBtnClick = onBtnClick;
	}

	public final static int DISMISS_ONCLICK = 0;
	public final static int ONSURE_ONCLICK = 1;

	public DeleteDialog(Context context) {
		super(context ,R.style. Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Width fills the screen and height wraps the layout; because this runs in onCreate, it
		// takes effect on the first show.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside touches are ignored, but the back key can still cancel the dialog, and the
		// listener is not told.
		setCanceledOnTouchOutside(false);
		getWindow().setGravity(Gravity.CENTER);

		setContentView(R.layout.dialog_delete);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tvSure = (TextView) findViewById(R.id.tv_sure);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBtnClick != null) {
					onBtnClick.onClick(DISMISS_ONCLICK);
				}
			}
		});

		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBtnClick != null) {
					onBtnClick.onClick(ONSURE_ONCLICK);
				}
			}
		});


	}



}
