/*
 * Shows the user's balance, the total already withdrawn and a paged list of withdrawal records,
 * all from one endpoint, and opens the withdraw and withdraw-history screens. currPage is shared
 * state: pull-down sets it to 1 and replaces the list, pull-up raises it and appends, and
 * loadFailed lowers it again when a pull-up fails. Both success and failure end by posting
 * DATASETCHANGE to mHandler, which closes the pull header and redraws the adapter over
 * withDrawlist. The parsed balance is kept in amount and passed to the withdraw screen. That
 * screen's result code 1 reloads page 1.
 */
package com.peldania.peldania.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldania.peldania.R;
import com.peldania.peldania.adapter.WithDrawRecordSimpleAdapter;
import com.peldania.peldania.entity.WithDrawRecord;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.utils.ReplacedUserId;
import com.peldania.peldania.main.utils.SharedUtil;
import com.peldania.peldania.utils.StringUtils;
import com.peldania.peldania.utils.ToastTip;
import com.peldania.peldania.widget.library.PullToRefreshBase;
import com.peldania.peldania.widget.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WodecaifuActivity extends BaseStatisticActivity implements View.OnClickListener {

	private TextView tixianjilu, tixian;
	private ImageView back;
	private TextView ljBalance;
	private TextView balance;
	/**
	 * The adapter is built over this list. setData clears or extends it in place, so the adapter
	 * always reads the same object.
	 */
	private List<WithDrawRecord> withDrawlist;
	private PullToRefreshListView tixianListView;
	private RelativeLayout emptyRecord;
	private WithDrawRecordSimpleAdapter withDrawRecordSimpleAdapter;
	private static final int DATASETCHANGE = 1;
	/**
	 * Page number sent as pageNum, starting at 1. Only the two refresh handlers, loadFailed and
	 * onActivityResult change it.
	 */
	private int currPage = 1;
	/**
	 * Balance from the last successful load, 0.0 until then. It is handed to the withdraw screen.
	 */
	private double amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caifu);
		initView();
		initListener();
	}

	private void initView() {
		balance = (TextView) findViewById(R.id.balance);
		ljBalance = (TextView) findViewById(R.id.ljBalance);
		tixianjilu = (TextView) findViewById(R.id.tixianjilu);
		tixian = (TextView) findViewById(R.id.tixian);
		back = (ImageView) findViewById(R.id.back);
		emptyRecord = (RelativeLayout) findViewById(R.id.emptyRecord);

		withDrawlist = new ArrayList<WithDrawRecord>();
		withDrawRecordSimpleAdapter = new WithDrawRecordSimpleAdapter(this, withDrawlist);
		tixianListView = (PullToRefreshListView) findViewById(R.id.tixianListView);
		// BOTH turns on pull-down and pull-up, which reach the two OnRefreshListener2 methods
		// below.
		tixianListView.setMode(PullToRefreshBase.Mode.BOTH);
		tixianListView.setAdapter(withDrawRecordSimpleAdapter);
	}

	private void initListener() {
		tixianjilu.setOnClickListener(this);
		tixian.setOnClickListener(this);
		back.setOnClickListener(this);
		tixianListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		tixianListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currPage = 1;
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Raised before the request is sent; a failed request puts it back (loadFailed).
				currPage++;
				loadData(false);
			}
		});
		// The first load asks for page 1 and replaces the empty list.
		loadData(true);
	}

	/**
	 * 加载数据
	 *
	 * @param isAdd
	 */
	private void loadData(final boolean isAdd) {
		// isAdd true means the reply replaces the list: first load, pull-down, or return from the
		// withdraw screen. isAdd false means the reply is appended, as on pull-up.
		String userId = SharedUtil.getString(this,"userId");
		String token = SharedUtil.getString(this,"token");
		String treasureUrl = HttpUrl.treasure;
		treasureUrl= ReplacedUserId.Replaced(treasureUrl, userId);
		RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + treasureUrl);
		Map<String,String> bMap = new HashMap<>();
		bMap.put("userId", userId);
		bMap.put("token", token);
		bMap.put("pageNum", String.valueOf(currPage));
		// An encoding failure is ignored, and the request is still sent.
		try {
			Params.getParams(bMap);
		} catch (UnsupportedEncodingException e) {
		}
		for (String key : bMap.keySet()) {
			params.addBodyParameter(key, bMap.get(key));
		}
		Log.e("tag","我的财富params=" + params.getUri());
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
			public void onSuccess(String response) {


				try {
					// An empty reply skips parsing and falls through to loadFailed.
					if (!StringUtils.isEmpty(response)) {
						JSONObject obj = new JSONObject(response);
						// Any missing key, bad number or success false ends in loadFailed below, so
						// the screen keeps its old values and says the load failed.
						if (obj.getBoolean("success")) {
							JSONObject data = obj.getJSONObject("data");
							String balance = data.getString("balance");
							String totalWithdraw = data.getString("totalWithdraw");
							amount = Double.parseDouble(balance);
							WodecaifuActivity.this.balance.setText(balance + " 元");
							ljBalance.setText("现金奖励累计已提现 " + totalWithdraw + " 元");
							JSONArray records = data.getJSONArray("records");
							List<WithDrawRecord> list = new ArrayList<>();
							Gson gson =new Gson();
							// Each record object is turned back into text and mapped by Gson to a
							// WithDrawRecord, keeping the server's order.
							for (int i = 0; i < records.length(); i++) {
								list.add(gson.fromJson(records.getJSONObject(i).toString(), WithDrawRecord.class));
							}
							setData(list, isAdd);
							// The return skips the loadFailed call that every other path through
							// onSuccess reaches.
							return;
						}
					}
				} catch (Exception e) {}
				loadFailed(isAdd);

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A network error is handled the same way as a reply that cannot be read.
				loadFailed(isAdd);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});



	}

	/**
	 * 加载失败：收起刷新头，上拉的页码退回，并提示
	 */
	private void loadFailed(boolean isAdd) {
		// Only a pull-up moved currPage, so only a pull-up is undone. For example, a pull-up from
		// page 2 to 3 that fails leaves currPage at 2, and the next pull-up asks for 3 again.
		if (!isAdd) {
			currPage--;
		}
		// The message also closes the pull header, which would otherwise stay open after a
		// failure.
		mHandler.sendEmptyMessage(DATASETCHANGE);
		ToastTip.toastTip(this, "获取数据失败，请稍后再试");
	}

	/**
	 * Built with the no-argument constructor while the activity is being created, so it handles
	 * messages on that thread's looper. The field is set before any request callback can post to
	 * it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATASETCHANGE:
				// The header is closed only while a refresh is running, so the first automatic
				// load in initListener just redraws.
				if (tixianListView.isRefreshing()) {
					tixianListView.onRefreshComplete();
				}
				withDrawRecordSimpleAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 刷新UI
	 *
	 * @param addList
	 * @param isAdd
	 */
	private void setData(List<WithDrawRecord> addList, boolean isAdd) {
		// An empty later page leaves the rows already loaded on show.
		if (addList.size() == 0 && (isAdd || withDrawlist.isEmpty())) {
			emptyRecord.setVisibility(View.VISIBLE);
			tixianListView.setVisibility(View.GONE);
		} else {
			emptyRecord.setVisibility(View.GONE);
			tixianListView.setVisibility(View.VISIBLE);
		}

		// A replace load clears first, so page 1 with 10 rows gives 10 rows. An append adds to the
		// end, so a second page of 10 gives 20.
		if (isAdd) {
			withDrawlist.clear();
		}
		withDrawlist.addAll(addList);
		mHandler.sendEmptyMessage(DATASETCHANGE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			case R.id.tixianjilu:
				Intent intent = new Intent(WodecaifuActivity.this, TiXianJiLuActivity.class);
				startActivity(intent);
				break;
			case R.id.tixian:
				Intent intent1 = new Intent(WodecaifuActivity.this, TiXianActivity.class);
				intent1.putExtra("amount", amount);
				// Request code 0 is not checked on return. onActivityResult reacts to result code
				// 1 alone.
				startActivityForResult(intent1, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode ==1) {//操作了  需要刷新页面
			// Reloads from page 1 and replaces the list, so balance, total and records all come
			// fresh and any pages added earlier are dropped.
			currPage = 1;
			loadData(true);
		}
	}
}
