/*
 * Shows the balance passed in the starting Intent, fills in the payee name and Alipay account from
 * a GET request, and sends a withdrawal as a POST. A tap on the withdraw button goes through
 * doWithDrawPrefix, which checks the three fields and the balance and then opens a confirm dialog.
 * Only the dialog's confirm button reaches doWithDraw, which checks the fields again, builds the
 * request and sets isWithDraw. Both requests send the userId and token saved in SharedUtil. When a
 * withdrawal succeeds, the activity returns result code 1 and closes.
 */
package com.peldania.peldania.my;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.utils.ReplacedUserId;
import com.peldania.peldania.main.utils.SharedUtil;
import com.peldania.peldania.utils.StringUtils;
import com.peldania.peldania.utils.ToastTip;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 提现页面
 * 
 */
public class TiXianActivity extends BaseStatisticActivity implements View.OnClickListener {

	private ImageView back;
	private EditText userRealName, alipayNo, withDrawAmount;
	private Button withDraw;
	private TextView amount;
	/**
	 * Guards doWithDraw: it is set to true just before the POST is sent and is not set back to
	 * false in this class, so after one request any further confirm on the same screen sends
	 * nothing.
	 */
	private boolean isWithDraw = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian);
		initView();
		initData();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		userRealName = (EditText) findViewById(R.id.userRealName);
		alipayNo = (EditText) findViewById(R.id.alipayNo);
		withDrawAmount = (EditText) findViewById(R.id.withDrawAmount);
		withDraw = (Button) findViewById(R.id.withDraw);
		amount = (TextView) findViewById(R.id.amount);

		back.setOnClickListener(this);
		withDraw.setOnClickListener(this);
	}

	private void initData() {
		// The balance comes from the "amount" Intent extra, or 0 if the extra is absent. String
		// concatenation prints it as a double, so 1234.5 shows "1234.5元" and a missing extra shows
		// "0.0元".
		double amountv = getIntent().getDoubleExtra("amount", 0);
		amount.setText(amountv + "元");
		String userId = SharedUtil.getString(TiXianActivity.this, "userId");
		String token = SharedUtil.getString(TiXianActivity.this, "token");
		RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.alipayAccount);
		Map<String, String> bMap = new HashMap<>();
		bMap.put("userId", userId);
		bMap.put("token", token);
		try {
			// Params.getParams gets the map before its entries are copied into the request, so
			// whatever it leaves in the map is what gets sent. An encoding failure is ignored and
			// the map is sent as it stands.
			Params.getParams(bMap);
		} catch (UnsupportedEncodingException e) {

		}
		for (String key : bMap.keySet()) {
			params.addBodyParameter(key, bMap.get(key));
		}
		Log.e("tag", "我的支付宝账号params=" + params.getUri());
		x.http().get(params, new Callback.ProgressCallback<String>() {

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

				// The fields are filled only when the body is non-empty and "success" is true. A
				// missing key or bad JSON throws into the empty catch, which leaves the fields for
				// the user to type.
				try {
					if (!StringUtils.isEmpty(result)) {
						JSONObject obj = new JSONObject(result);
						boolean success = obj.getBoolean("success");
						if (success) {
							JSONObject data = obj.getJSONObject("data");
							userRealName.setText(data.getString("name"));
							alipayNo.setText(data.getString("alipayAccount"));
						}
					}

				} catch (Exception e) {

				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.withDraw:
			doWithDrawPrefix();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the inputs in the order name, account, amount and stops at the first blank one;
	 * spaces alone count as blank. The balance is read again from the Intent, not from the label.
	 * The amount must parse as an int, so "150.5" is refused. It then must not exceed the balance
	 * and must be at least 100. Example: with balance 250.0, "300" gives 余额不足, "50" gives the 100
	 * message, and "150" opens the dialog, where doWithDraw later rejects it because 150 % 100 is
	 * 50.
	 */
	private void doWithDrawPrefix() {
		final String uv = userRealName.getText().toString();
		final String av = alipayNo.getText().toString();
		final String wv = withDrawAmount.getText().toString();
		if (uv.trim().equals("")) {
			ToastTip.toastTip(TiXianActivity.this, "请输入用户姓名");
		} else if (av.trim().equals("")) {
			ToastTip.toastTip(TiXianActivity.this, "请输入支付宝账号");
		} else if (wv.trim().equals("")) {
			ToastTip.toastTip(TiXianActivity.this, "请输入提现金额");
		} else {
			double amountv = getIntent().getDoubleExtra("amount", 0);
			try {
				Integer.parseInt(wv);
			} catch (NumberFormatException ex) {
				ToastTip.toastTip(TiXianActivity.this, "请输入正确的提现金额");
				return;
			}
			// wv has already parsed as an int, so Double.valueOf cannot throw here.
			if (Double.valueOf(amountv) < Double.valueOf(wv)) {
				ToastTip.toastTip(TiXianActivity.this, "余额不足");
			} else if(Integer.parseInt(wv)<100){
				ToastTip.toastTip(this,"请输入100的整数倍");
			}
			else {
				
				// The dialog text repeats the amount and the account so the user can check them.
				// Cancel only dismisses. Confirm calls doWithDraw and then dismisses, even when
				// doWithDraw refused the input with a toast.
				final Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
				View view = LayoutInflater.from(this).inflate(R.layout.dialog_with_draw, null);
				dialog.setContentView(view);
				dialog.setCanceledOnTouchOutside(true);

				final TextView content = (TextView) view.findViewById(R.id.content);
				content.setText("您将提现 " + wv + "元至您的" + av + "支付宝账号，请核对信息无误后确认提现！");
				dialog.show();

				TextView cancel = (TextView) view.findViewById(R.id.cancel);
				TextView confirm = (TextView) view.findViewById(R.id.confirm);

				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});

				confirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						doWithDraw();
						dialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * Reads the fields again at confirm time and repeats the blank checks. It then requires the
	 * amount to be an exact multiple of 100: "200" passes, while "250" fails with a toast and
	 * nothing is sent.
	 */
	private void doWithDraw() {
		if (!isWithDraw) {
			final String uv = userRealName.getText().toString();
			final String av = alipayNo.getText().toString();
			final String wv = withDrawAmount.getText().toString();
			if (uv.trim().equals("")) {
				ToastTip.toastTip(TiXianActivity.this, "请输入用户姓名");
			} else if (av.trim().equals("")) {
				ToastTip.toastTip(TiXianActivity.this, "请输入支付宝账号");
			} else if (wv.trim().equals("")) {
				ToastTip.toastTip(TiXianActivity.this, "请输入提现金额");
			} else {
				try {
					int tmp = Integer.parseInt(wv);
					if (tmp % 100 != 0) {
						ToastTip.toastTip(TiXianActivity.this, "提现金额必须是100的整数倍");
						return;
					}
				} catch (NumberFormatException ex) {
					ToastTip.toastTip(TiXianActivity.this, "请输入正确的提现金额");
					return;
				}
				String userId = SharedUtil.getString(TiXianActivity.this, "userId");
				String token = SharedUtil.getString(TiXianActivity.this, "token");
				// The userId is put into the withdraw path through ReplacedUserId and is also sent
				// as a body field, along with token, money, name and alipayAccount.
				String withDrawUrl = ReplacedUserId.Replaced(HttpUrl.withDraw, userId);
				RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + withDrawUrl);
				Map<String, String> bMap = new HashMap<>();
				bMap.put("userId", userId);
				bMap.put("token", token);
				bMap.put("money", wv);
				bMap.put("name", uv);
				bMap.put("alipayAccount", av);
				try {
					Params.getParams(bMap);
				} catch (UnsupportedEncodingException e) {

				}
				for (String key : bMap.keySet()) {
					params.addBodyParameter(key, bMap.get(key));
				}
				Log.e("tag", "提现params="+params.getUri());
				// Set before the asynchronous POST starts, so a second confirm while the request
				// is in flight is ignored.
				isWithDraw = true;
				ToastTip.toastTip(TiXianActivity.this, "输入正确金额");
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
							if (!StringUtils.isEmpty(result)) {
								JSONObject obj = new JSONObject(result);
								boolean success = obj.getBoolean("success");
								// Only a body with "success" true shows the server's "msg",
								// returns result code 1 to the caller and closes the screen. A
								// false flag, bad JSON, a network error or a cancel leaves the
								// screen open with no message.
								if (success) {
									ToastTip.toastTip(TiXianActivity.this, obj.getString("msg"));
									TiXianActivity.this.setResult(1);
									finish();
								}
							}

						} catch (Exception e) {

						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {

					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}

					@Override
					public void onFinished() {

					}
				});
			}
		}
	}
}
