/*
 * Shows the logged-in user's bills from one POST request made when the screen opens, and opens a
 * bill's detail screen when a row is tapped. userId is read from shared preferences in onCreate
 * before any view is built, and getBill uses it both in the URL path and in the request body.
 * initView creates datas and the adapter before initEvent and initData run. The row listener in
 * initEvent reads that list by position, and the request callback in initData fills it.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.main.utils.RefreshableView;
import com.peldania.peldania.money.FeiLvChaXunActivity;
import com.peldania.peldania.my.adapter.BillAdapter;
import com.peldania.peldania.my.bean.BillEntity;
import com.peldania.peldania.my.utils.JudgeSuccessState;
import com.peldania.peldania.main.utils.SharedUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WoDeZhangDanActivity extends BaseStatisticActivity implements View.OnClickListener {

	private ImageView wodezhangdan_back;
	private Context mContext;
	private String userId;
	private BillAdapter adapter;
	private List<BillEntity.BillDataEntity> datas;
	private ListView listView;
	private TextView current_bill;
	RefreshableView refreshableView;
	private ImageView emptyTextView;
	/**
	 * Finds the same view as current_bill. Clicks are set on current_bill, and visibility is
	 * changed through this field.
	 */
	private TextView currentbill;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext =WoDeZhangDanActivity.this;
		userId = SharedUtil.getString(mContext,"userId");
		setContentView(R.layout.activity_wodezhangdan);
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		wodezhangdan_back = (ImageView) findViewById(R.id.wodezhangdan_back);
		current_bill = (TextView) findViewById(R.id.current_bill);
		emptyTextView = (ImageView) findViewById(R.id.empty_billtextview);
		currentbill = (TextView) findViewById(R.id.current_bill);
		listView = (ListView)findViewById(R.id.Bill_list);
		datas=new ArrayList<>();
		adapter = new BillAdapter(mContext,datas);
		listView.setEmptyView(emptyTextView);
		listView.setAdapter(adapter);
		refreshableView=(RefreshableView) findViewById(R.id.refreshable_view);
		// This refresh only waits one second and closes the header. No new bill request is sent.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				refreshableView.finishRefreshing();
			}
		},0);
	}
	private void initEvent() {
		wodezhangdan_back.setOnClickListener(this);
		current_bill.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(WoDeZhangDanActivity.this, MyBillInfoActivity.class);
				// position indexes datas directly. That matches the adapter's rows because the
				// adapter holds this same list and no header views are added here.
				intent.putExtra("bill_id",datas.get(position).getRecordId());
				startActivity(intent);
			}
		});
		}

	private void initData() {
		boolean islogin = JudgeSuccessState.IsLogin(mContext);
		if(islogin){
			// When logged out, no request is sent and the empty image remains.
			getBill();
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.current_bill:
				Intent intent = new Intent(this,FeiLvChaXunActivity.class);
				startActivity(intent);
				break;
			case R.id.wodezhangdan_back:
				finish();
				break;

		}
	}

	public void getBill(){
		String userIdPlaceholder = "{userId}";
		String billurl = null;
		List<String> strs = new ArrayList<>();
		strs.add(HttpUrl.Bill);
		// The list has one entry, so billurl ends up as HttpUrl.Bill with each {userId} replaced.
		// For example, a segment {userId} with userId 42 becomes 42.
		for (String str : strs) {
			billurl = StringUtils.replace(str, userIdPlaceholder, userId);
		}
		RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort+billurl);
		Map<String,String> bMap = new HashMap<>();
		bMap.put("userId", userId);
		bMap.put("token",SharedUtil.getString(mContext,"token"));
		// If encoding fails, the trace is printed and the request still goes out with bMap as it
		// stands.
		try {
			Params.getParams(bMap);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for (String key : bMap.keySet()) {
			params.addBodyParameter(key, bMap.get(key));
		}
		Log.e("tag","我的账单的params=" + params.getUri());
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
				BillEntity billEntity = new Gson().fromJson(result, BillEntity.class);
				// A null result makes Gson return null, so the check also covers an empty reply. A
				// success value other than "true" changes nothing.
				if (billEntity != null && "true".equals(billEntity.getSuccess())) {
					List<BillEntity.BillDataEntity> templist = billEntity.getData();
					// A data list that is present hides current_bill, even if it is empty. Only a
					// missing data field makes it visible.
					if (templist != null) {
						// Rows are appended. This is the first fill because getBill runs once from
						// onCreate.
						datas.addAll(templist);
						currentbill.setVisibility(View.GONE);
					} else {
						currentbill.setVisibility(View.VISIBLE);
					}
					adapter.setDatas(datas);
					adapter.notifyDataSetChanged();
				}
			}

			// Also reached when the reply cannot be parsed (Gson throws inside onSuccess).
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(mContext, "获取账单异常", Toast.LENGTH_SHORT).show();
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
