/*
 * Shows the current loan's repayment summary and links to the current bill and to the repayment
 * bill list. onCreate binds the views and wires the three clicks. Only when
 * JudgeSuccessState.IsLogin returns true does it post one request, whose callback fills the
 * summary fields. The response decides which of two layouts is visible: the data layout when the
 * server reports success, the no-loan layout otherwise.
 */
package com.peldania.peldania.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldania.peldania.R;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.utils.JudgeSuccessState;
import com.peldania.peldania.my.utils.ReplacedUserId;
import com.peldania.peldania.main.utils.SharedUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我要还款
 */
public class WoYaoHuanKuanActivity extends Activity implements View.OnClickListener{

    private Context mContext;
    //返回
    private ImageView huankuanback;
    //逾期天数
    private TextView days;
    //应还本金
    private TextView baseRepayAmt;
    //借款总额
    private TextView totalLoan;
    //借款日期
    private TextView borrowDate;
    //当前期次
    private TextView currentStage;
    //总期次
    private TextView totalStage;
    //还款日期
    private TextView repayDate;
    //逾期状态
    private ImageView status;
    //没有借款显示
    private RelativeLayout havenodata;
    //有借款显示
    private LinearLayout havedata;
    //当期账单
    private TextView current_bill;
    //立即还款
    private Button immediatelymoney;
    /**
     * json data字符串
     */
    private String data;
    /**
     * initView must run before initEvent, which attaches listeners to the views it finds and may
     * start the request whose callback writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentView(R.layout.activity_woyaohuankuan);
        initView();
        initEvent();
        initData();
    }

    /**
     * 得到控件ID
     */
    private void initView() {
        //返回
        huankuanback= (ImageView) findViewById(R.id.huankuan_back);
        //逾期天数
        days= (TextView) findViewById(R.id.days);
        //应还本金
        baseRepayAmt= (TextView) findViewById(R.id.baseRepayAmt);
        //借款总额
        totalLoan= (TextView) findViewById(R.id.totalLoan);
        //借款日期
        borrowDate= (TextView) findViewById(R.id.borrowDate);
        //当前期次
        currentStage= (TextView) findViewById(R.id.currentStage);
        //总期次
        totalStage= (TextView) findViewById(R.id.totalStage);
        //还款日期
        repayDate= (TextView) findViewById(R.id.repayDate);
        //逾期状态
        status= (ImageView) findViewById(R.id.status);
        //没有借款显示
        havenodata= (RelativeLayout) findViewById(R.id.havenodata1);
        //有借款显示
        havedata= (LinearLayout) findViewById(R.id.havedata);
        //当期账单
        current_bill= (TextView) findViewById(R.id.current_bill);
        //立即还款
        immediatelymoney= (Button) findViewById(R.id.immediatelymoney);
    }

    /**
     * 设置事件
     */
    private void initEvent() {
        //返回的监听
        huankuanback.setOnClickListener(this);
        //当期账单
        current_bill.setOnClickListener(this);
        //立即还款
        immediatelymoney.setOnClickListener(this);
        //判断是否登录获取服务器数据
        if (JudgeSuccessState.IsLogin(mContext)) {
            //显示网络数据
            ShowMessage();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {

    }

    /**
     * 显示数据
     */
    private void ShowMessage() {
        // The endpoint comes from HttpUrl.MyReturnMenoy passed through ReplacedUserId.Replaced
        // with the user id and prefixed by the server base; user id and token are posted as body
        // fields.
        String userId=SharedUtil.getString(mContext,"userId");
        String token=SharedUtil.getString(mContext,"token");
        //服务器地址
        String url= HttpUrl.MyReturnMenoy;
        String res= ReplacedUserId.Replaced(url,userId);
        String httpAddress=HttpUrl.HTTPService_outPort+res;
        RequestParams params=new RequestParams(httpAddress);
        Map<String,String> bMap=new HashMap<>();
        bMap.put("userId",userId);
        bMap.put("token",token);
        try{
            // Params.getParams sees the map before its entries are copied into the request, so the
            // posted fields are whatever the map holds afterwards; an encoding exception is
            // printed and the request still goes out.
            Params.getParams(bMap);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        Set<String> keys=bMap.keySet();
        for (String key:keys)
        {
            params.addBodyParameter(key,bMap.get(key));
        }
        Log.e("tag","首页我要还款params="+params.getUri());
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
                // A null result gets a connection-error toast; a body that is not JSON, or lacks
                // "success", throws JSONException and gets the fetch-failure toast.
                if(result!=null){
                    try {
                        JSONObject json=new JSONObject(result);
                        Log.e("tag","我要还款的json="+json);
                        boolean jsonstate=json.getBoolean("success");
                        if(jsonstate){
                            // The layouts are switched before the nested object is read, so if a
                            // field below is missing the data layout is already shown, fields
                            // after the missing one keep their previous text, and the
                            // fetch-failure toast appears.
                            havedata.setVisibility(View.VISIBLE);
                            havenodata.setVisibility(View.GONE);
                            //服务器返回的数据
                            data=json.getString("data");
                            JSONObject jsonObject=new JSONObject(data);
//                            二次析数据
                            days.setText(jsonObject.getString("days"));
                            // Only the principal gets a yuan suffix, e.g. "1200" is shown as
                            // "1200元"; the other values are shown as received.
                            baseRepayAmt.setText(jsonObject.getString("baseRepayAmt")+"元");
                            totalLoan.setText(""+jsonObject.getString("totalLoan"));
                            borrowDate.setText(""+jsonObject.getString("borrowDate"));
                            currentStage.setText(""+jsonObject.getString("currentStage"));
                            totalStage.setText(""+jsonObject.getString("totalStage"));
                            repayDate.setText(""+jsonObject.getString("repayDate"));
                            int jsonstatus=jsonObject.getInt("status");//逾期状态
                            // Status 1 selects the ic_daihai_3x image and any other value,
                            // including a missing-free 0 or a negative number, selects the
                            // ic_yvqi_3x image.
                            if(jsonstatus==1){
                                status.setImageResource(R.mipmap.ic_daihai_3x);

                            }else{
                                status.setImageResource(R.mipmap.ic_yvqi_3x);
                            }
                        }
                        else{
                            // When success is false the no-loan layout is shown and the summary
                            // fields are left untouched.
                            havenodata.setVisibility(View.VISIBLE);
                            havedata.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(WoYaoHuanKuanActivity.this,"获取服务器数据失败", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(WoYaoHuanKuanActivity.this,"网络连接异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen, the current-bill link opens FeiLvChaXunActivity and the repay
        // button opens RepaymentBillsActivity.
        switch(v.getId()){
            case R.id.huankuan_back:
                finish();
                break;
            //当期账单
            case R.id.current_bill:
                startActivity(new Intent(WoYaoHuanKuanActivity.this,FeiLvChaXunActivity.class));
                break;
            //立即还款
            case R.id.immediatelymoney:
                startActivity(new Intent(WoYaoHuanKuanActivity.this,RepaymentBillsActivity.class));
                break;
            default:break;
        }
    }
}
