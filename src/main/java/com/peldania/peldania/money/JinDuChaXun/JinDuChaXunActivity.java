/*
 * Shows the signed-in user's finance progress records as a list, fetched from the server once when
 * the screen opens. onCreate binds the views and attaches the adapter. It then starts the request,
 * but only if JudgeSuccessState reports a login. addData posts the user id and token to a path
 * built from HttpUrl.stages and the user id, and its callback parses the JSON reply with Gson into
 * DataBean. On a successful reply the returned records replace the contents of dataEntityList, the
 * list instance the adapter was built with, and either the list or the empty-state layout is
 * shown.
 */
package com.peldania.peldania.money.JinDuChaXun;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.main.utils.RefreshableView;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.utils.JudgeSuccessState;
import com.peldania.peldania.my.utils.ReplacedUserId;
import com.peldania.peldania.main.utils.SharedUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：理财板块的  进度查询界面
 **/
public class JinDuChaXunActivity extends BaseStatisticActivity {

    /****** 变量声明 *****/
    private Context mContext;

    /******* 控件声明  *****/
    private ImageView jindu_back;       //返回按钮
    private ListView lvList;           //listView
    private RelativeLayout havedata;  //有数据时候标题栏布局
    private RelativeLayout havenodata;//没数据时候标题栏布局
    private View v_line;              //分割线
    RefreshableView refreshableView; // 是否刷新的

    /** 数据源 */
    private List<DataBean.dataEntity> dataEntityList = new ArrayList<>();
    private List<DataBean> listdata;
    /** 适配器 */
    private NewDataAdapter newDataAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_jinduchaxun);
        initView();
        // initEvent must run before initData, because the network callback started by initData
        // calls newDataAdapter, which is created in initEvent.
        initEvent();
        initData();

    }

    /*******
     * 初始化 各种组件
     ******/
    private void initView() {
        jindu_back = (ImageView) findViewById(R.id.jinduchaxun_back);
        v_line=findViewById(R.id.v_line);
        //listView
        lvList= (ListView) findViewById(R.id.lv_list);
        listdata=new ArrayList<DataBean>();
        lvList.setDividerHeight(0);

        havedata = (RelativeLayout) findViewById(R.id.havedata);
        havenodata = (RelativeLayout) findViewById(R.id.havenodata);

        refreshableView = (RefreshableView)findViewById(R.id.refreshable_view);
        // The pull-to-refresh listener only waits one second and then calls finishRefreshing; it
        // sends no request, so the records shown stay those from the first load.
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

    /*******  初始化 各种事件   ******/
    private void initEvent() {

        //返回，关闭当前界面
        jindu_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        //--------------------理财进度查询-----------
        newDataAdapter = new NewDataAdapter(dataEntityList,this);
        lvList.setAdapter(newDataAdapter);
    }

    /*******  初始化 各种数据  ******/
    private void initData() {
        boolean Login = JudgeSuccessState.IsLogin(mContext);
        // When not logged in, no request is made, and the list, separator and empty-state layout
        // keep the visibility set in the layout file.
        if (Login) {
            addData();
        }
    }

    //------------------添加数据----------------
    private void addData() {
        final String userId = SharedUtil.getString(mContext,"userId");
        String replaced = ReplacedUserId.Replaced(HttpUrl.stages,userId);
        Log.e("tag","replaced="+replaced);
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + replaced);
        Map<String, String> bMap = new HashMap<String, String>();
        bMap.put("userId",userId);
        bMap.put("token",SharedUtil.getString(mContext,"token"));
        // Params.getParams gets the map before its entries are copied into the request body, so
        // anything it puts into bMap is sent as well; an encoding failure is only printed and the
        // request still goes out.
        try {
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // HashMap iteration order is unspecified, so body parameters are added in no fixed order.
        Set<String> bodyKeys = bMap.keySet();
        for (String key : bodyKeys) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag","进度查询查看进度的params="+params.getUri());
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String s) {

                DataBean dataBean = new Gson().fromJson(s,DataBean.class);
                Log.e("tag","databean="+dataBean);
                if(dataBean!=null){
                    String success = dataBean.getSuccess();
                    Log.e("tag","success="+success);
                    // Only the exact string "true" counts as success; a null bean or any other
                    // value leaves every view as it was.
                    if ("true".equals(success)){
                        List<DataBean.dataEntity> templist = dataBean.getData();
                        Log.e("tag","进度查询的data="+templist);
                        // A null data array shows the empty-state layout; an empty but non-null
                        // array still takes the list branch and shows an empty list with the
                        // separator.
                        if (templist!=null){
                            dataEntityList.clear();
                            dataEntityList.addAll(templist);
                            newDataAdapter.setData(dataEntityList);
                            newDataAdapter.updateListViewData(dataEntityList);
                            lvList.setVisibility(View.VISIBLE);
                            v_line.setVisibility(View.VISIBLE);
                            havenodata.setVisibility(View.GONE);
                        }else{
                            havenodata.setVisibility(View.VISIBLE);
                            lvList.setVisibility(View.GONE);
                            v_line.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Errors and cancellation do nothing, so after a failed request the screen keeps
            // whatever it showed before.
            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            //网络请求完成时调用，不管是成功还是失败
            @Override
            public void onFinished() {


            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long l, long l1, boolean b) {

            }
        });

    }

}
