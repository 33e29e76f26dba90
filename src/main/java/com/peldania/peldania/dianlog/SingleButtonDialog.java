/*
 * Shows a centred dialog with one confirm button, sized to the display width less a 40dp margin.
 * Pressing the button calls the creator's onSuccess and then dismisses the dialog.
 */
package com.peldania.peldania.dianlog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.peldania.peldania.R;

public class SingleButtonDialog extends Dialog implements
		View.OnClickListener {
	/**
	 * Supplied by the creator and called without a null check, so it must not be null.
	 */
	private OnClickCompleted onClickCompleted;
	private View mContainer;
	private float density;
	private Context context;
	public SingleButtonDialog(Context context, float density,
			final OnClickCompleted onClickCompleted) {
		super(context, R.style.DialogTheme);
		this.context = context;
		this.density = density;
		this.onClickCompleted = onClickCompleted;

		mContainer = LayoutInflater.from(context).inflate(
				R.layout.single_button_dialog, null);
		this.setContentView(mContainer);

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.DialogBottom);

		ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
		// A view inflated with a null parent has no layout params, so new ones are created here.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = height;
		// Example: at density 2.0 on a 1080-pixel-wide display, the width is 1080 - 80 = 1000
		// pixels.
		lp.width =  dialogWindow.getWindowManager().getDefaultDisplay().getWidth()
				- (int) (1 * 40 * density);
		mContainer.setLayoutParams(lp);
		initView();
	}
	private void initView(){
		Button confirm = (Button)mContainer.findViewById(R.id.btn_true);
		confirm.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_true:
				// The callback runs before dismiss, so it executes while the dialog is still
				// showing.
				onClickCompleted.onSuccess();
				this.dismiss();
			default:
				break;
		}
	}
	public interface OnClickCompleted {
		public void onSuccess();
	}
}
