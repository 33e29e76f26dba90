/*
 * Shows the logged-in user's loans in a list fetched with one POST, and shows an image when the
 * list is empty. onCreate first builds the views and the adapter's backing list, then wires the
 * clicks. The request runs only if JudgeSuccessState.IsLogin reports a login. A tap on
 * current_bill opens FeiLvChaXunActivity. The pull-to-refresh gesture pauses and ends the refresh
 * without loading anything.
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
import com.peldania.peldania.my.adapter.BorrowAdapter;
import com.peldania.peldania.my.bean.BorrowBean;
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

/**
 * 我的借款
 * 
 * 
 */
public class WoDeJieKuanActivity extends BaseStatisticActivity implements View.OnClickListener {
	private ImageView wodejikuan_back;
	private ImageView emptyTextView;
	RefreshableView refreshableView;
	private ListView listView;
	private TextView current_bill;

	private BorrowAdapter adapter;
	private List<BorrowBean.BorrowBeanDataEntity> datas;
	/**
	 * Set from SharedUtil when the loan request is built in getJieKuan.
	 */
	private String userId;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_wodejiekuan);
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		current_bill = (TextView) findViewById(R.id.current_bill);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		wodejikuan_back = (ImageView) findViewById(R.id.wodejikuan_back);
		emptyTextView = (ImageView) findViewById(R.id.empty_tv);
		listView = (ListView) findViewById(R.id.jiekuan_list);
		datas = new ArrayList<BorrowBean.BorrowBeanDataEntity>();
		adapter = new BorrowAdapter(datas, this);
		// The list shows emptyTextView while the adapter has no rows, which holds until the
		// request returns entries.
		listView.setEmptyView(emptyTextView);
		listView.setAdapter(adapter);
		// The refresh handler sleeps for one second and then calls finishRefreshing. It does not
		// fetch loans again, so the list changes only on the first load.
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
		}, 0);
	}

	private void initEvent() {
		wodejikuan_back.setOnClickListener(this);
		current_bill.setOnClickListener(this);
	}

	private void initData() {
		// Without a login, no request is sent and the screen stays on the empty view.
		if (JudgeSuccessState.IsLogin(mContext)) {
			getJieKuan();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.current_bill:
			startActivity(new Intent(this, FeiLvChaXunActivity.class));
			break;
		case R.id.wodejikuan_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void getJieKuan() {
		userId = SharedUtil.getString(mContext, "userId");
		String token = SharedUtil.getString(mContext, "token");
		// The user id goes into the loan path through ReplacedUserId and is also sent in the body
		// together with the token.
		String replaced = ReplacedUserId.Replaced(HttpUrl.JieKuan, userId);
		RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + replaced);
		Map<String, String> bMap = new HashMap<>();
		bMap.put("userId", userId);
		bMap.put("token", token);
		try {
			Params.getParams(bMap);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for (String key : bMap.keySet()) {
			params.addBodyParameter(key, bMap.get(key));
		}
		Log.e("tag", "我的借款的params=" + params.getUri());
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
				BorrowBean borrowBean = new Gson().fromJson(result, BorrowBean.class);
				if (borrowBean != null) {
					// Success is compared as the text "true", so a null or any other value leaves
					// the list and current_bill unchanged. A null bean is skipped the same way.
					if ("true".equals(borrowBean.getSuccess())) {
						List<BorrowBean.BorrowBeanDataEntity> tempList = borrowBean.getData();
						Log.e("tag", "templist=" + tempList);
						// current_bill is hidden whenever data is non-null, even when the list is
						// empty. The setData and notifyDataSetChanged calls below run whether or
						// not data was null.
						if (tempList != null) {
							datas.addAll(tempList);
							current_bill.setVisibility(View.GONE);
						}
						adapter.setData(datas);
						adapter.notifyDataSetChanged();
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
