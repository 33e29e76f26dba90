/*
 * Lists the signed-in user's contracts, fetched with one POST, and opens a detail screen for the
 * tapped row. onCreate builds the views and the adapter, wires the clicks and then starts the
 * request. The request's callback appends the returned entries to the same list the adapter shows.
 * A separate row opens the platform agreement screen.
 */
package com.peldania.peldania.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.adapter.ContactsAdapter;
import com.peldania.peldania.my.bean.ContactsBean;
import com.peldania.peldania.my.utils.ReplacedUserId;
import com.peldania.peldania.main.utils.SharedUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的合同
 * 
 * 
 */

public class WoDeHeTongActivity extends BaseStatisticActivity implements View.OnClickListener {
	private RelativeLayout pintaixieyi;
	private ImageView wodehetong_back;
	private ListView listView;
	/**
	 * This is the same list instance the adapter was built with. The row click handler indexes it
	 * by position, so each row matches its entry.
	 */
	private List<ContactsBean.dataEntity> datas;
	private ContactsAdapter adapter;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_mycontract);
		// Views and the adapter must exist before initData starts the request, because its
		// callback writes into them.
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		pintaixieyi = (RelativeLayout) findViewById(R.id.pintaixieyi);
		wodehetong_back = (ImageView) findViewById(R.id.wodehetong_back);
		listView = (ListView) findViewById(R.id.contractid_list);
		datas = new ArrayList<ContactsBean.dataEntity>();
		adapter = new ContactsAdapter(mContext, datas);
		listView.setAdapter(adapter);
	}

	private void initEvent() {
		pintaixieyi.setOnClickListener(this);
		wodehetong_back.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(WoDeHeTongActivity.this, HeTongInfoActivity.class);
				Log.e("tag", "datas.get(position).getId()===" + datas.get(position).getId());
				// The contract id is passed under "hetong_id" as a string, for example id 42
				// becomes "42".
				intent.putExtra("hetong_id", "" + datas.get(position).getId());
				startActivity(intent);
			}
		});
	}

	private void initData() {
		getContactsId();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wodehetong_back:
			finish();
			break;
		case R.id.pintaixieyi:
			Intent intent = new Intent(WoDeHeTongActivity.this, ZhuCeXieYiActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getContactsId() {
		// 接口
		String userId = SharedUtil.getString(mContext, "userId");
		// The user id is placed in the agreement-list path and is also sent in the body together
		// with the token.
		String replaced = ReplacedUserId.Replaced(HttpUrl.agreementlist, userId);
		RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + replaced);
		Map<String, String> bMap = new HashMap<>();
		bMap.put("userId", userId);
		String token = SharedUtil.getString(mContext, "token");
		bMap.put("token", token);
		try {
			Params.getParams(bMap);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for (String key : bMap.keySet()) {
			params.addBodyParameter(key, bMap.get(key));
		}
		Log.e("tag", "我的合同的params=" + params.getUri());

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
				Log.e("tag", "我的合同的result=" + result);
				// Gson turns the body into a ContactsBean. The list is updated only when that
				// object is non-null, its success value equals the text "true", and its data is
				// non-null. New entries are appended to any already present; this request is made
				// once, from onCreate. Errors and cancels do nothing, so the list stays empty.
				ContactsBean contactsBean = new Gson().fromJson(result, ContactsBean.class);
				Log.e("tag", "合同=" + contactsBean);
				if (contactsBean!=null){
					if("true".equals(contactsBean.getSuccess())){
						List<ContactsBean.dataEntity> tempList = contactsBean.getData();
						if(tempList!=null){
							datas.addAll(tempList);
							// The adapter receives the same list it already holds, and
							// notifyDataSetChanged then redraws the rows from the appended
							// entries.
							adapter.setDatas(datas);
							adapter.notifyDataSetChanged();
						}
					}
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
