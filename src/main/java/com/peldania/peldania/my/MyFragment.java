/*
 * Drives the personal-centre tab: it shows a logged-out or logged-in panel, routes taps on the
 * menu rows to other screens, and loads the user's profile and credit figures from the server.
 * Login state lives in shared preferences as the strings "success" and "code". onResume reads
 * them, sends a stored code "1000" to the login screen and, when success is "true", starts the
 * profile request on a new thread. getPersonMessage posts userId and token, and its callback fills
 * the logged-in panel, caches the raw data string in a field and writes the figures back to shared
 * preferences. Pull-to-refresh calls the same request, and its finish callback ends the pull
 * indicator.
 */
package com.peldania.peldania.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldania.peldania.widget.library.PullToRefreshBase;
import com.peldania.peldania.widget.library.PullToRefreshScrollView;
import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.BaseFragment;
import com.peldania.peldania.main.ui.HomeActivity;
import com.peldania.peldania.main.ui.YaoqingShareWebviewActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.money.RepaymentBillsActivity;
import com.peldania.peldania.my.utils.ReplacedUserId;
import com.peldania.peldania.main.utils.SharedUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 个人中心页面，实现了个人中心及各种点击实现功能
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    private CircleImageView head;
    private ImageView person_message;
    private TextView login_tx;
    private TextView regist_tx;

    /**
     * personmessage is the image filled from the profile reply's avatar URL and opens
     * PersonMessageActivity; head is a separate image that opens the login screen.
     */
    private CircleImageView personmessage;
    private LinearLayout wodcaifu_lin;
    private LinearLayout wodekajuan_lin;
    private LinearLayout jiekuan_lin;
    private LinearLayout zhangdan_lin;
    private LinearLayout yinhangka_lin;
    private LinearLayout bangzhuzhongxin_lin;
    private LinearLayout kefuzixun_lin;
    private LinearLayout yaoqinghaoyou_lin;
    private LinearLayout wodehetong_lin;
    private TextView more_tx;
    /**
     * before_login and after_login are swapped in onResume according to the stored success flag,
     * so exactly one of them is visible after each resume.
     */
    private LinearLayout before_login;
    private LinearLayout after_login;
    private TextView after_login_name;
    private TextView after_login_currentmenoy;
    private TextView after_login_useredmenoy;
    private TextView after_login_mobile;
    /**
     * Shown unless the cached data string equals the empty string.
     */
    private LinearLayout after_login_uncredit;

    private Context mContext;
    /**
     * Login flag copied from shared preferences in initViews, initData and onResume. onClick gates
     * most rows on it equalling "true", so a change made elsewhere is seen only after one of these
     * runs.
     */
    private String success;

    private String token;
    private String code;
    /**
     * Credit figures from the last successful profile reply. They stay 0 until one arrives and are
     * written back to preferences both on success and when the server answers code "1000".
     */
    private int total;
    private int used;
    private int creditScore;
    private String name;
    private String mobile;
    /**
     * Raw data string of the last successful profile reply. It is null until then and is read by
     * onResume to decide whether after_login_uncredit shows.
     */
    private String data;
    private String authInfo = null;
    private String status;
    private String avatar;
    PullToRefreshScrollView pullToRefreshScrollView;

    @Override
    public int getLayout() {
        // mContext is assigned here rather than in a lifecycle callback, so every preference read
        // through it relies on getLayout having been called first.
        mContext = getActivity();
        return R.layout.fragment_my;
    }

    @Override
    public void initViews() {
        head = (CircleImageView) root.findViewById(R.id.circleimage);
        personmessage = (CircleImageView) root.findViewById(R.id.head_message_img);
        //个人登录中心
        login_tx = (TextView) root.findViewById(R.id.my_login);
        regist_tx = (TextView) root.findViewById(R.id.my_regist);
        wodcaifu_lin = (LinearLayout) root.findViewById(R.id.wodcaifu_lin);
        wodekajuan_lin = (LinearLayout) root.findViewById(R.id.wodekajuan_lin);
        jiekuan_lin = (LinearLayout) root.findViewById(R.id.wodejiekuan);
        zhangdan_lin = (LinearLayout) root.findViewById(R.id.wodezhangdan);
        yinhangka_lin = (LinearLayout) root.findViewById(R.id.wodeyinhangka);
        bangzhuzhongxin_lin = (LinearLayout) root.findViewById(R.id.bangzhuzhongxin);
        kefuzixun_lin = (LinearLayout) root.findViewById(R.id.kefuzixun);
        more_tx = (TextView) root.findViewById(R.id.person_more);
        before_login = (LinearLayout) root.findViewById(R.id.before_login);
        after_login = (LinearLayout) root.findViewById(R.id.after_login);
        after_login_name = (TextView) root.findViewById(R.id.after_login_name);
        after_login_currentmenoy = (TextView) root.findViewById(R.id.after_login_currentmenoy);
        after_login_mobile = (TextView) root.findViewById(R.id.after_login_mobile);
        after_login_useredmenoy = (TextView) root.findViewById(R.id.after_login_useredmenoy);
        success = SharedUtil.getString(mContext, "success");
        after_login_uncredit = (LinearLayout) root.findViewById(R.id.after_login_uncredit);

        yaoqinghaoyou_lin = (LinearLayout) root.findViewById(R.id.yaoqinghaoyou_lin);
        wodekajuan_lin = (LinearLayout) root.findViewById(R.id.wodekajuan_lin);
        person_message = (ImageView) root.findViewById(R.id.person_message);
        wodehetong_lin = (LinearLayout) root.findViewById(R.id.wodehetong_lin);

        pullToRefreshScrollView = (PullToRefreshScrollView) root.findViewById(R.id.pulltorefreshscrollview);
        // Only pulling down from the top triggers a refresh.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The refresh handler calls getPersonMessage directly on the calling thread; an
                // encoding error from building the parameters is only printed.
                try {
                    getPersonMessage();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initEvents() {
        head.setOnClickListener(this);
        personmessage.setOnClickListener(this);
        login_tx.setOnClickListener(this);
        regist_tx.setOnClickListener(this);
        wodcaifu_lin.setOnClickListener(this);
        wodekajuan_lin.setOnClickListener(this);
        jiekuan_lin.setOnClickListener(this);
        zhangdan_lin.setOnClickListener(this);
        yinhangka_lin.setOnClickListener(this);
        kefuzixun_lin.setOnClickListener(this);
        more_tx.setOnClickListener(this);
        bangzhuzhongxin_lin.setOnClickListener(this);
        after_login_currentmenoy.setOnClickListener(this);
        yaoqinghaoyou_lin.setOnClickListener(this);
        after_login_mobile.setOnClickListener(this);
        /** 信息小喇叭的图片点击监听 */
        person_message.setOnClickListener(this);
        wodehetong_lin.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // Reads the same preferences as onResume and only logs them; no view changes here.
        success = SharedUtil.getString(mContext, "success");
        code = SharedUtil.getString(mContext,"code");
        Log.e("tag", "success==" + success);
        Log.e("tag","code=="+code);
    }

    @Override
    public void onResume() {
        super.onResume();
        success = SharedUtil.getString(mContext, "success");
        code = SharedUtil.getString(mContext, "code");
        // code is tested before success. A stored "1000" therefore opens login with request code
        // 212 even when success is "true", and the logged-in panel is not set on that resume.
        if("1000".equals(code)){
            Intent intent = new Intent(getActivity(),LoginActivity2.class);
            startActivityForResult(intent, 212);
        }
        else if ("true".equals(success)) {
            try {
                // The new thread only reads preferences and queues the request, so onResume
                // continues at once; the panel changes below happen before any reply arrives.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getPersonMessage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            before_login.setVisibility(View.GONE);
            after_login.setVisibility(View.VISIBLE);
            // data still holds the previous fetch's reply here, because the new request has not
            // answered yet. On the first resume it is null, so "".equals(data) is false and the
            // row is shown. After a reply whose data was "", the row is hidden on the next resume.
            if ("".equals(data)) {
                after_login_uncredit.setVisibility(View.GONE);
            } else {
                after_login_uncredit.setVisibility(View.VISIBLE);
            }
        } else {
            before_login.setVisibility(View.VISIBLE);
            after_login.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {
        HomeActivity activity = (HomeActivity) getActivity();

        switch (v.getId()) {

            /** 我的借款页面 */
            case R.id.wodejiekuan:
                // Each gated row opens its own screen only when the cached success flag is "true".
                // Otherwise it opens LoginActivity2 without a request code.
                if ("true".equals(success)) {
                    startActivity(new Intent(getActivity(), WoDeJieKuanActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity2.class));
                }
                break;

            /** 更多与关于 */
            case R.id.person_more:     //更多
                startActivity(new Intent(getActivity(), AboutMoreActivity.class));
                break;
            case R.id.person_message:
                startActivity(new Intent(getActivity(), MessageTip.class));
                break;
            case R.id.head_message_img:
                startActivity(new Intent(getActivity(), PersonMessageActivity.class));
                break;
            // The avatar image and the login text start LoginActivity2 with request code 212, the
            // same code onResume uses; the register text starts it without a result.
            case R.id.circleimage:    //头像
                Intent intent2 = new Intent(getActivity(),LoginActivity2.class);
                startActivityForResult(intent2, 212);
                break;
            case R.id.my_login:
                Intent intent = new Intent(getActivity(),LoginActivity2.class);
                startActivityForResult(intent, 212);
                break;
            case R.id.my_regist:
                startActivity(new Intent(getActivity(), LoginActivity2.class));
                break;
            case R.id.wodcaifu_lin:
                if ("true".equals(success)) {
                    startActivity(new Intent(getActivity(), WodecaifuActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity2.class));
                }
                break;
            case R.id.yaoqinghaoyou_lin:
                if ("true".equals(success)) {
                    startActivity(new Intent(getActivity(), YaoqingShareWebviewActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity2.class));
                }
                break;
            case R.id.wodezhangdan:
                if ("true".equals(success)) {
                    startActivity(new Intent(getActivity(), RepaymentBillsActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity2.class));
                }
                break;
            case R.id.wodeyinhangka:              //我的银行卡
                if ("true".equals(success)) {
                    startActivity(new Intent(getActivity(), WoDeYinHangKaActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity2.class));
                }
                break;
            case R.id.wodekajuan_lin:
                if ("true".equals(success)) {
                    startActivity(new Intent(getActivity(), WodeCaJuanActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity2.class));
                }
                break;
            case R.id.wodehetong_lin:
                if ("true".equals(success)) {
                    startActivity(new Intent(getActivity(), WoDeHeTongActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity2.class));
                }
                break;
            case R.id.bangzhuzhongxin:

                startActivity(new Intent(getActivity(), HelpContentActivity.class));
                break;
            case R.id.kefuzixun:
                // Intent.ACTION_DIAL opens the dialer with the number filled in but does not place
                // the call; the negative button only dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("温馨提示");
                builder.setMessage("拨打客服咨询电话400-0000-000");
                builder.setCancelable(true);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    //添加“确定”按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //“确定”按钮打开拨号界面
                        Uri uri = Uri.parse("tel:" + "4000000000");
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(dialIntent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dia, int i) {
                        dia.dismiss();
                    }
                });
                builder.show();
                break;

        }
    }


    /**
     * Builds the profile request from the stored userId and token. ReplacedUserId puts userId into
     * the endpoint template, and userId is also sent as a body parameter with the token, after
     * Params.getParams has worked on the same map. Encoding errors from that call propagate to the
     * caller.
     */
    public void getPersonMessage() throws UnsupportedEncodingException {
        String userId = SharedUtil.getString(mContext, "userId");
        String replaced = ReplacedUserId.Replaced(HttpUrl.getPersonMessage, userId);
        String token = SharedUtil.getString(mContext, "token");
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + replaced);
        Map<String, String> bMap = new HashMap<>();
        bMap.put("userId", userId);
        bMap.put("token", token);
        Params.getParams(bMap);
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag", "个人中心的params=" + params.getUri());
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
                if (result != null) {
                    try {
                        JSONObject personjsonObject = new JSONObject(result);
                        Log.e("tag", "用户信息的json数据：" + personjsonObject);
                        // This local success shadows the field, so the reply's flag never updates
                        // the cached login state.
                        String success = personjsonObject.getString("success");
                        if ("true".equals(success)) {
                            // data is stored in the field before it is parsed, so onResume sees it
                            // even if a later key lookup throws.
                            data = personjsonObject.getString("data");//data包含额度信息的
                            if (data != null) {
                                JSONObject dataJson = new JSONObject(data);
                                name = dataJson.getString("name");
                                mobile = dataJson.getString("mobile");
                                authInfo = dataJson.getString("authInfo");//authInfo包含额度对象
                                avatar = dataJson.getString("avatar");
                                // avatar and mobile are saved before authInfo is parsed, so they
                                // persist even when the credit part fails.
                                SharedUtil.putString(mContext, "avatar", avatar);
                                SharedUtil.putString(mContext, "mobile", mobile);


                                // All views and the persisted figures are updated only inside this
                                // branch, and getString or getInt on a missing key skips the rest
                                // and shows the toast. For example, total 5000 and used 1200 show
                                // 当前额度：5000元 and 已用额度：1200元 and store "5000" and "1200".
                                if (authInfo != null) {
                                    JSONObject authInfoJson = new JSONObject(authInfo);
                                    Log.e("tag", "额度数据：" + authInfoJson);
                                    total = authInfoJson.getInt("total");
                                    used = authInfoJson.getInt("used");

                                    creditScore = authInfoJson.getInt("creditScore");
                                    status = authInfoJson.getString("status");
                                    SharedUtil.putString(mContext, "status", status);
                                    Log.e("tag", "total=" + total);
                                    Log.e("tag", "used=" + used);
                                    Log.e("tag", "creditScore=" + creditScore);

                                    after_login_name.setText("姓名：" + name);
                                    after_login_mobile.setText("手机号：" + mobile);
                                    after_login_currentmenoy.setText("当前额度：" + total + "元");
                                    after_login_useredmenoy.setText("已用额度：" + used + "元");
                                    // Loaded only for a non-empty URL; otherwise personmessage
                                    // keeps whatever it showed before.
                                    if (!TextUtils.isEmpty(avatar)) {
                                        ImageLoader.getInstance().displayImage(avatar, personmessage);
                                    }

                                    //让获取的数据持久化一下
                                    SharedUtil.putString(mContext, "total", total + "");
                                    SharedUtil.putString(mContext, "used", used + "");
                                    SharedUtil.putString(mContext, "creditScore", creditScore + "");
                                    SharedUtil.putString(mContext, "name", name);
                                }
                            }
                        } else{
                          // optString yields "" for a missing code, so this comparison cannot
                          // throw. On "1000", the figures from the last successful fetch (0 if
                          // none) are written to preferences and the login screen opens without a
                          // request code.
                          if (personjsonObject.optString("code").equals("1000")){
                              SharedUtil.putString(mContext, "total", total + "");
                              SharedUtil.putString(mContext, "used", used + "");
                              Intent intent = new Intent(getContext(),LoginActivity2.class);
                              startActivity(intent);
                          }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "获取用户信息异常", Toast.LENGTH_SHORT).show();
                    }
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
                // Runs once the request has ended, so the pull indicator is released whatever the
                // outcome, including after a request started from onResume when no pull was
                // active.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });

    }
}
