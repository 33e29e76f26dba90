/*
 * Shows the logged-in user's bank cards in a list filled by one request made when the screen
 * opens. onCreate runs initView, initEvent and initData in that order, because the listeners need
 * the views and getBank's callback needs datas and the adapter. The adapter and the callback share
 * the same datas list: the reply's rows are added to it, then the adapter is told to redraw. Taps
 * go back, to the add-card screen, or to the rate query screen.
 */
package com.peldania.peldania.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.main.utils.RefreshableView;
import com.peldania.peldania.money.FeiLvChaXunActivity;
import com.peldania.peldania.my.adapter.BankCardAdapter;
import com.peldania.peldania.my.bean.BankCard;
import com.peldania.peldania.my.utils.JudgeSuccessState;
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

public class WoDeYinHangKaActivity extends BaseStatisticActivity implements View.OnClickListener {

	private ImageView wodeyinhangka_back;
	private ImageView wodeyinhangka_add;
	private ListView listView;
	private BankCardAdapter adapter;
	private List<BankCard.bankCardEntity> datas;
	private Context mContext;
	private TextView current_bill;
	RefreshableView refreshableView;
	private ImageView emptyTextView;
	/**
	 * Finds the same view as current_bill. The click listener is set on current_bill, and the
	 * visibility changes go through this field.
	 */
	private TextView currentbill;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_wodeyinhangka);
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		wodeyinhangka_back = (ImageView) findViewById(R.id.wodeyinhangka_back);
		wodeyinhangka_add = (ImageView) findViewById(R.id.wodeyinhangka_add);
		current_bill = (TextView)findViewById(R.id.current_bill);
		listView = (ListView)findViewById(R.id.bankCard_list);
		currentbill = (TextView)findViewById(R.id.current_bill);
		emptyTextView = (ImageView) findViewById(R.id.empty_bankCard);
		datas=new ArrayList<>();
		adapter = new BankCardAdapter(mContext,datas);
		// The empty image shows whenever the adapter has no rows. That covers a logged-out user
		// and a reply that failed or had no cards.
		listView.setEmptyView(emptyTextView);
		listView.setAdapter(adapter);
		}
		private void initEvent() {
		wodeyinhangka_back.setOnClickListener(this);
		wodeyinhangka_add.setOnClickListener(this);
		current_bill.setOnClickListener(this);
		refreshableView=(RefreshableView) findViewById(R.id.refreshable_view);
		// Pull to refresh only pauses for one second and then closes the header. It sends no
		// request, so the list keeps what getBank loaded.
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

	private void initData() {
		// When the user is not logged in, no request is made and the empty image stays up.
		if(JudgeSuccessState.IsLogin(mContext)){
			try {
				getBank();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.current_bill:
				Intent intent = new Intent(this,FeiLvChaXunActivity.class);
				startActivity(intent);
				break;
			case R.id.wodeyinhangka_back:
				finish();
				break;
			case R.id.wodeyinhangka_add:
				// The list is not reloaded on return, because getBank runs only from initData in
				// onCreate.
				startActivity(new Intent(this,AddBankCardMessageActivity.class));
				break;
		}
	}




	/**
	 * 获取银行卡信息
	 *
	 */
	public void getBank() throws UnsupportedEncodingException {
		String userId = SharedUtil.getString(mContext,"userId");
		String token = SharedUtil.getString(mContext,"token");
		String bankurl = HttpUrl.BankCard;
		// Puts the stored userId into the card URL path before the host prefix is added.
		bankurl= ReplacedUserId.Replaced(bankurl,userId);
		RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + bankurl);
		Map<String,String> bMap = new HashMap<>();
		bMap.put("userId", userId);
		bMap.put("token", token);
		// Its return value is ignored, so only changes it makes to bMap itself reach the request
		// built below.
		Params.getParams(bMap);
		for (String key : bMap.keySet()) {
			params.addBodyParameter(key, bMap.get(key));
		}
		Log.e("tag","我的银行卡params=" + params.getUri());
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
				Log.e("tag", "bankcard........");
				if (result != null) {
					Log.e("tag","result=" + result);
					BankCard bankCard = new Gson().fromJson(result, BankCard.class);
					Log.e("tag", "banCard=" + bankCard);
					// success is compared as the string "true". Any other value, or a reply Gson
					// maps to null, leaves the list untouched.
					if (bankCard != null && "true".equals(bankCard.getSuccess())) {
						Log.e("tag", "success......");
						List<BankCard.bankCardEntity> banktempList = bankCard.getData();
						Log.e("tag", "banktempList=" + banktempList);
						// A data list that is present hides current_bill, even if it is empty.
						// Only a missing data field shows it.
						if (banktempList != null) {
							// Rows are appended to what datas holds. Since getBank runs once per
							// screen, this is the first fill.
							datas.addAll(banktempList);
							currentbill.setVisibility(View.GONE);
						} else {
							currentbill.setVisibility(View.VISIBLE);
						}

						adapter.setDatas(datas);
						adapter.notifyDataSetChanged();
					}
				}
			}

			// A failed request leaves the list empty and shows no message.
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
