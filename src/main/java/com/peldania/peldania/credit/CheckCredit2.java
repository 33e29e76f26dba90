/*
 * Shows a read-only summary of the user's credit application. On creation it binds the text views,
 * prepares a progress dialog that cannot be cancelled, then posts the stored token and userId to
 * the detail endpoint. The reply's data.base and data.contact objects are each turned into a small
 * entity by Gson and copied field by field into the views. An unsuccessful reply shows the
 * server's msg in a toast instead. The dialog is shown before the post and dismissed from the
 * callbacks, and the back image finishes the activity.
 */
package com.peldania.peldania.credit;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.LogUtil;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.HttpUrl;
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

public class CheckCredit2 extends BaseStatisticActivity implements
		View.OnClickListener {
	/**
	 * The runtime simple class name, so a subclass would log under its own name.
	 */
	private String TAG = getClass().getSimpleName();
	private TextView zhenshixinming_name_tv,shenfenyanzhen_number_tv,shenfenyanzhen_school_name_tv,shenfenyanzhen_record_tv,
			shenfenyanzhen_admission_date_tv,shenfenyanzhen_location_tv, shenfenyanzhen_bank_tv,fumupohoen_xingm_tv,fumu_pohoen_tv;
	private TextView sheyou_xinming_tv,sheyou_pohoennumber_tv,
			jingjilianxiren_xingm_tv,jingjilianxiren_pohoennumber_tv,QQhaoma_number_tv;
	private Context context;
	private ImageView more_back;
	/**
	 * Created in init and shown only while the detail request is in flight.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkcredit1);
		context = this;
		// findView must run before init, which registers a listener on more_back, and both must
		// run before request, whose callback uses the dialog and the text views; reordering them
		// leaves null references.
		findView();
		init();
		request();
	}

	/**
	 * Each id must exist in activity_checkcredit1; a missing one leaves its field null, and the
	 * later setText on it fails.
	 */
	private void findView() {
		zhenshixinming_name_tv = (TextView) findViewById(R.id.zhenshixinming_name_tv);//姓名
		shenfenyanzhen_number_tv = (TextView) findViewById(R.id.shenfenyanzhen_number_tv);//身份证
		shenfenyanzhen_school_name_tv = (TextView) findViewById(R.id.shenfenyanzhen_school_name_tv);//学校
		shenfenyanzhen_record_tv = (TextView) findViewById(R.id.shenfenyanzhen_record_tv);//学历
		shenfenyanzhen_admission_date_tv= (TextView) findViewById(R.id.shenfenyanzhen_admission_date_tv);//入学年份
		shenfenyanzhen_location_tv = (TextView) findViewById(R.id.shenfenyanzhen_location_tv);//地址
		shenfenyanzhen_bank_tv = (TextView) findViewById(R.id.shenfenyanzhen_bank_tv);//银行卡号
		fumupohoen_xingm_tv = (TextView) findViewById(R.id.fumupohoen_xingm_tv);//父母名字
		fumu_pohoen_tv = (TextView) findViewById(R.id.fumu_pohoen_tv);//父母电话
		sheyou_xinming_tv = (TextView) findViewById(R.id.sheyou_xinming_tv);//室友姓名
		sheyou_pohoennumber_tv = (TextView) findViewById(R.id.sheyou_pohoennumber_tv);//室友电话
		jingjilianxiren_xingm_tv = (TextView) findViewById(R.id.jingjilianxiren_xingm_tv);//紧急联系人名字
		jingjilianxiren_pohoennumber_tv = (TextView) findViewById(R.id.jingjilianxiren_pohoennumber_tv);//紧急联系人号码
		QQhaoma_number_tv = (TextView) findViewById(R.id.QQhaoma_number_tv);//qq号码
		more_back = (ImageView)findViewById(R.id.more_back);
	}



	private void init() {
		progressDialog = new ProgressDialog(context);
		// The back key cannot close the dialog, so it stays up until a callback dismisses it.
		progressDialog.setCancelable(false);
		findViewById(R.id.title_bar_title_tv).setOnClickListener(this);
		more_back.setOnClickListener(this);
	}

	private void request() {
		String userId = SharedUtil.getString(context, "userId");
		// ReplacedUserId puts the user id into the endpoint path, and the same id is also sent
		// again in the body.
		String url = ReplacedUserId.Replaced(HttpUrl.detail,userId);
		SharedUtil.getString(context, "token");
		RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort
				+ url);
		Map<String, String> bMap = new HashMap<String, String>();
		bMap.put("token", SharedUtil.getString(context, "token"));
		bMap.put("userId", SharedUtil.getString(context, "userId"));
		try {
			// Params.getParams receives the map before it is copied, so any entries it adds or
			// changes are what gets posted; if it throws, the loop is skipped and the request goes
			// out with no body parameters.
			Params.getParams(bMap);
			for (String key : bMap.keySet()) {
				params.addBodyParameter(key, bMap.get(key));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.e("tag", "获取用户授信params==" + params);
		// Shown just before the post; the callbacks below dismiss it.
		progressDialog.show();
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
				progressDialog.dismiss();
				LogUtil.d(TAG, "获取用户授信信息result-->" + result);
				try {
					// getBoolean and getJSONObject throw JSONException if a key is missing or has
					// the wrong type; the catch below only prints the trace, and the views stay
					// empty.
					JSONObject jsonObject = new JSONObject(result);
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						JSONObject data = jsonObject.getJSONObject("data");
						//基础信息
						String base = data.getString("base");
						// getString on a nested object returns its JSON text, which Gson maps onto
						// BaseEntity by matching keys to field names.
						BaseEntity baseEntity =new Gson().fromJson(base,BaseEntity.class);
						zhenshixinming_name_tv.setText(baseEntity.getRealName());
						shenfenyanzhen_number_tv.setText(baseEntity.getIdCardNo());
						shenfenyanzhen_school_name_tv.setText(baseEntity.getSchooleName());
						shenfenyanzhen_record_tv.setText(baseEntity.getDegreeName());
						shenfenyanzhen_admission_date_tv.setText(baseEntity.getEnterDate());
						shenfenyanzhen_location_tv.setText(baseEntity.getLocation());
						shenfenyanzhen_bank_tv.setText(baseEntity.getBankCardNo());

						String contact = data.getString("contact");
						// The contact object is handled the same way, and each contact view takes
						// one ContactEntity field.
						ContactEntity contactEntity = new Gson().fromJson(contact, ContactEntity.class);
						fumupohoen_xingm_tv.setText(contactEntity.getParentName());
						fumu_pohoen_tv.setText(contactEntity.getParentMobile());
						sheyou_pohoennumber_tv.setText(contactEntity.getRoommateMobile());
						sheyou_xinming_tv.setText(contactEntity.getRoommateName());
						jingjilianxiren_pohoennumber_tv.setText(contactEntity.getEmergencyMobile());
						jingjilianxiren_xingm_tv.setText(contactEntity.getEmergencyName());
						QQhaoma_number_tv.setText(contactEntity.getQq());

					}else{
						// The server's msg is shown as is; if msg is missing, JSONException is
						// thrown and no toast appears.
						Toast.makeText(context,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				progressDialog.dismiss();
				ex.printStackTrace();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				// Cancellation only logs here; the dialog is still cleared by onFinished.
				cex.printStackTrace();
			}


			@Override
			public void onFinished() {
				// xUtils calls onFinished after success, error and cancel alike, so this is the
				// one dismissal that always runs; the earlier dismiss calls only hide the dialog
				// sooner.
				progressDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only more_back is handled, so a tap on the title, which also uses this listener, falls
		// through the switch and does nothing.
		switch (v.getId()) {

			case R.id.more_back:
			finish();
				break;
		}
	}
	//基础信息
	class BaseEntity{

		/**
		 * Gson fills these fields by name from the base JSON, so renaming one stops that key from
		 * being read; schooleId, degreeType and bankName are parsed but not shown on this screen.
		 */
		private String realName;
		private String idCardNo;
		private int schooleId;
		private String schooleName;
		private int degreeType;
		private String degreeName;
		private String enterDate;
		private String location;
		private String bankName;
		private String bankCardNo;

		public String getRealName() {
			return realName;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public String getIdCardNo() {
			return idCardNo;
		}

		public void setIdCardNo(String idCardNo) {
			this.idCardNo = idCardNo;
		}

		public int getSchooleId() {
			return schooleId;
		}

		public void setSchooleId(int schooleId) {
			this.schooleId = schooleId;
		}

		public String getSchooleName() {
			return schooleName;
		}

		public void setSchooleName(String schooleName) {
			this.schooleName = schooleName;
		}

		public int getDegreeType() {
			return degreeType;
		}

		public void setDegreeType(int degreeType) {
			this.degreeType = degreeType;
		}

		public String getDegreeName() {
			return degreeName;
		}

		public void setDegreeName(String degreeName) {
			this.degreeName = degreeName;
		}

		public String getEnterDate() {
			return enterDate;
		}

		public void setEnterDate(String enterDate) {
			this.enterDate = enterDate;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getBankName() {
			return bankName;
		}

		public void setBankName(String bankName) {
			this.bankName = bankName;
		}

		public String getBankCardNo() {
			return bankCardNo;
		}

		public void setBankCardNo(String bankCardNo) {
			this.bankCardNo = bankCardNo;
		}
	}
	//联系人信息
	class ContactEntity{

		/**
		 * Filled by Gson from the contact JSON by field name, and each field here appears in one
		 * of the contact views.
		 */
		private String parentName;
		private String parentMobile;
		private String roommateName;
		private String roommateMobile;
		private String emergencyName;
		private String emergencyMobile;
		private String qq;

		public String getParentName() {
			return parentName;
		}

		public void setParentName(String parentName) {
			this.parentName = parentName;
		}

		public String getParentMobile() {
			return parentMobile;
		}

		public void setParentMobile(String parentMobile) {
			this.parentMobile = parentMobile;
		}

		public String getRoommateName() {
			return roommateName;
		}

		public void setRoommateName(String roommateName) {
			this.roommateName = roommateName;
		}

		public String getRoommateMobile() {
			return roommateMobile;
		}

		public void setRoommateMobile(String roommateMobile) {
			this.roommateMobile = roommateMobile;
		}

		public String getEmergencyName() {
			return emergencyName;
		}

		public void setEmergencyName(String emergencyName) {
			this.emergencyName = emergencyName;
		}

		public String getEmergencyMobile() {
			return emergencyMobile;
		}

		public void setEmergencyMobile(String emergencyMobile) {
			this.emergencyMobile = emergencyMobile;
		}

		public String getQq() {
			return qq;
		}

		public void setQq(String qq) {
			this.qq = qq;
		}
	}

}
