/*
 * Drives the credit tab. Each time the fragment resumes, it posts the stored userId and token to
 * the detail endpoint and uses the parts of the reply that are empty to decide where the
 * verification flow should start. That decision is kept as an integer tag on the authcommit image,
 * and onClick reads the tag back to open the identity, contact or video verification screen. When
 * every part is complete, authcommit is hidden and checkedcommit, which opens CheckCredit2, is
 * shown instead. getPersonMessage chooses between the same two buttons from an authorization
 * status code.
 */
package com.peldania.peldania.credit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldania.peldania.R;
import com.peldania.peldania.credit.LianXiRenRenZhen.LianXiRenRenZhengActivity2;
import com.peldania.peldania.credit.ShenFenRenZhen.ShenFenRenzhengActivity2;
import com.peldania.peldania.credit.ShiPinYanZhen.ShiPinYanZhenActivity2;
import com.peldania.peldania.main.ui.BaseFragment;
import com.peldania.peldania.main.utils.LogUtil;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.LoginActivity2;
import com.peldania.peldania.my.bean.AutoDetailEntity;
import com.peldania.peldania.my.utils.ReplacedUserId;
import com.peldania.peldania.main.utils.SharedUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CreditFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in getLayout and read by every request and click handler for its SharedUtil lookups.
     */
    private Context mContext;
    private ImageView authcommit;
    private TextView  creditCode;
    private Button  checkedcommit;
    /**
     * status holds the last authorization status read by getPersonMessage.
     */
    private String status,cc;
    /**
     * These values are stored as authcommit's tag and compared against it in onClick to pick the
     * screen to open.
     */
    private final int START_FROM_CONTACT = 1;  //从联系人认证开始授信流程
    private final int START_FROM_FACE = 2;     //从视频认证开始授信流程
    private final int START_FROM_BASE = 3;     //从基础认证开始授信流程

    @Override
    public int getLayout() {
        // The context is captured here, and the later methods read it from the field.
        mContext = getActivity();
        return R.layout.fragment_credit;
    }

    @Override
    public void initViews() {

        // Until a detail reply arrives, both buttons keep whatever visibility the layout gives
        // them.
        authcommit = (ImageView) root.findViewById(R.id.authcommit);
        creditCode = (TextView) root.findViewById(R.id.creditCode);
        checkedcommit = (Button) root.findViewById(R.id.checkedcommit);

    }

    @Override
    public void initEvents() {
        // Both views share this listener, and onClick tells them apart by id.
        authcommit.setOnClickListener(this);
        checkedcommit.setOnClickListener(this);
        String success = SharedUtil.getString(mContext, "success");
    }

    @Override
    public void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // This runs on every resume, so returning from a verification screen refetches the
            // detail and moves the tag to the next step. An encoding failure while building the
            // request is swallowed, and analytics still receive onResume.
            getAuthDetail();
        }catch (Exception e){}
        MobclickAgent.onResume(getActivity());
    }

    //获取授信详情，决定授信流程的起点
    private void getAuthDetail() throws UnsupportedEncodingException {
        // Both values come from SharedUtil, and an empty userId still produces a request.
        final String userId = SharedUtil.getString(mContext, "userId");
        String url = ReplacedUserId.Replaced(HttpUrl.detail,userId);
        String token = SharedUtil.getString(mContext, "token");
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + url);
        Map<String, String> bMap = new HashMap<String, String>();
        bMap.put("userId", userId);
        bMap.put("token", token);
        // Params.getParams sees the map first, and the map as it leaves that call is what the loop
        // copies into the body.
        Params.getParams(bMap);
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag", "个人中心的params=" + params);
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
                LogUtil.d("CreditFragment", "获取用户授信信息result-->" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The boolean is turned into "true" or "false" before the comparison; a reply
                    // with success false leaves both buttons and the tag unchanged.
                    String success = jsonObject.getBoolean("success")+"";
                    if ("true".equals(success)){
                        // optString gives an empty string when data is absent, and the next check
                        // treats that like a user with no record yet.
                        String data = jsonObject.optString("data");

                        if (TextUtils.isEmpty(data)) {
                            checkedcommit.setVisibility(View.GONE);
                            authcommit.setVisibility(View.VISIBLE);
                            authcommit.setTag(START_FROM_BASE); // 从基础认证开始
                        } else {
                            AutoDetailEntity autoDetailEntity = new Gson().fromJson(data,AutoDetailEntity.class);
                            // Parts are checked in the order base, contact, face, and the first
                            // incomplete one picks the starting step, so empty base data always
                            // restarts at base whatever the rest holds.
                            if (TextUtils.isEmpty(autoDetailEntity.getBase().getRealName())
                                  ||TextUtils.isEmpty(autoDetailEntity.getBase().getIdCardNo())
                                  ||TextUtils.isEmpty(autoDetailEntity.getBase().getBankCardNo())){
                               //基础信息为空

                                checkedcommit.setVisibility(View.GONE);
                                authcommit.setVisibility(View.VISIBLE);
                                authcommit.setTag(START_FROM_BASE); // 从基础认证开始
                                LogUtil.d("CreditFragment", "基础信息为空-->"+result);
                            } else if(TextUtils.isEmpty(autoDetailEntity.getContact().getParentName())
                                     ||TextUtils.isEmpty(autoDetailEntity.getContact().getQq())) {
                                //联系人信息不完整
                                if (TextUtils.isEmpty(SharedUtil.getString(getContext(), autoDetailEntity.getBase().getBankCardNo()))
                                        || TextUtils.isEmpty(SharedUtil.getString(getContext(), autoDetailEntity.getBase().getIdCardNo()))) {
                                    // Contact data is incomplete here. SharedUtil is looked up
                                    // with the bank card number and the ID number themselves as
                                    // keys. Example: base is filled, parentName is empty and both
                                    // keys are stored locally, giving START_FROM_CONTACT; if only
                                    // the card key is stored, the flow goes back to
                                    // START_FROM_BASE.
                                    checkedcommit.setVisibility(View.GONE);
                                    authcommit.setVisibility(View.VISIBLE);
                                    authcommit.setTag(START_FROM_BASE); // 从基础认证开始
                                    LogUtil.d("CreditFragment", "联系人信息为空，并且没有本地图片-->"+result);
                                } else {
                                    checkedcommit.setVisibility(View.GONE);
                                    authcommit.setVisibility(View.VISIBLE);
                                    authcommit.setTag(START_FROM_CONTACT); // 从联系人开始
                                    LogUtil.d("CreditFragment", "联系人信息为空，有本地图片-->"+result);
                                }
                                LogUtil.d("CreditFragment", "基础信息为空-->"+result);
                            }else if (TextUtils.isEmpty(autoDetailEntity.getFace().getFaceToken())){
                                //人脸识别信息不完整
                                if (!TextUtils.isEmpty(SharedUtil.getString(getContext(), autoDetailEntity.getBase().getBankCardNo()))
                                        && !TextUtils.isEmpty(SharedUtil.getString(getContext(), autoDetailEntity.getBase().getIdCardNo()))) {
                                    // The face token is missing but base and contact are filled.
                                    // Both local entries, keyed by card number and by ID number,
                                    // must exist to resume at video verification; otherwise base
                                    // is chosen again.
                                    checkedcommit.setVisibility(View.GONE);
                                    authcommit.setVisibility(View.VISIBLE);
                                    authcommit.setTag(START_FROM_FACE); // 从人脸识别开始
                                    LogUtil.d("CreditFragment", "人脸识别信息为空，有本地图片-->"+result);
                                }else{
                                    checkedcommit.setVisibility(View.GONE);
                                    authcommit.setVisibility(View.VISIBLE);
                                    authcommit.setTag(START_FROM_BASE); // 从基础认证开始
                                    LogUtil.d("CreditFragment", "人脸识别信息为空，没有本地图片-->"+result);
                                }
                            }else{
                                // Everything is present, so only checkedcommit is shown;
                                // authcommit keeps its previous tag but is hidden.
                                checkedcommit.setVisibility(View.VISIBLE);
                                authcommit.setVisibility(View.GONE);
                                LogUtil.d("CreditFragment", "信息都完整-->"+result);
                            }


                        }
                    }
                } catch (JSONException e) {
                    // A parse failure only prints the trace, and the buttons keep their previous
                    // state.
                    e.printStackTrace();
                }
            }

            // Network errors and cancellation are ignored, which also leaves the buttons as they
            // were.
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
        // This stored flag gates both buttons. For any value other than "true", authcommit opens
        // login and checkedcommit does nothing.
        String success = SharedUtil.getString(mContext, "success");
        switch (v.getId()) {

            case R.id.authcommit:

                if ("true".equals(success)) {
                    int tag = 0;
                    // There is no tag until a successful detail reply sets one, for example when
                    // the user taps before the response arrives; that case starts at base.
                    if (null == authcommit.getTag()) {
                        tag = START_FROM_BASE;
                    } else {
                        // The tag was stored as an autoboxed int, so it unboxes back to 1, 2 or 3.
                        tag = (Integer) authcommit.getTag();
                    }

                    // The tag holds a single value, so at most one of these three checks opens a
                    // screen.
                    if (tag == START_FROM_BASE) {
                        startActivity(new Intent(getActivity(), ShenFenRenzhengActivity2.class));
                    }
                    if (tag == START_FROM_CONTACT) {
                        startActivity(new Intent(getActivity(), LianXiRenRenZhengActivity2.class));
                    }
                    if (tag == START_FROM_FACE) {
                        startActivity(new Intent(getActivity(), ShiPinYanZhenActivity2.class));
                    }

                } else {
                    startActivity(new Intent(getActivity(), LoginActivity2.class));
                }
                break;
            case R.id.checkedcommit:
                if ("true".equals(success)) {
                    startActivity(new Intent(getActivity(), CheckCredit2.class));
                }

                break;

            default:
                break;
        }
    }

    // 获取用户信息
    public void getPersonMessage() throws UnsupportedEncodingException {
        // It sends the same userId and token body as getAuthDetail but uses the personal-message
        // endpoint.
        final String userId = SharedUtil.getString(mContext, "userId");
        String url = ReplacedUserId.Replaced(HttpUrl.getPersonMessage,userId);
        String token = SharedUtil.getString(mContext, "token");
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + url);
        Map<String, String> bMap = new HashMap<String, String>();
        bMap.put("userId", userId);
        bMap.put("token", token);
        Params.getParams(bMap);
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag", "个人中心的params=" + params);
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
                // The reply is read as success (compared as a string), then data, then
                // data.authInfo, with each nested object fetched as JSON text and parsed again.
                if (result != null) {
                    JSONObject personjsonObject;
                    try {
                        personjsonObject = new JSONObject(result);
                        Log.e("tag", "信用接口的用户信息的json数据：" + personjsonObject);
                        String success = personjsonObject.getString("success");
                        if ("true".equals(success)) {
                            String data = personjsonObject.getString("data");
                            if (data != null) {
                                JSONObject dataJson = new JSONObject(data);
                                String authInfo = dataJson.getString("authInfo");
                                if (authInfo != null) {
                                    JSONObject authInfoJson = new JSONObject(authInfo);
                                    Log.e("tag",
                                            "信用界面的额度数据：" + authInfoJson);
                                    // creditScore is only logged; getInt throws JSONException when
                                    // the value is absent or not numeric, which skips the button
                                    // update.
                                    int creditScore = authInfoJson
                                            .getInt("creditScore");  //信用额度

                                    status = authInfoJson
                                            .getString("status"); //授信状态

                                    Log.e("tag", "授信状态=" + status);
                                    Log.e("tag", "creditScore=" + creditScore);

                                    // Status "10" shows checkedcommit, and any other status shows
                                    // authcommit without setting its tag, so a later click uses
                                    // whatever tag is already there, or base if there is none.
                                    if ("10".equals(status)) {
                                        Log.e("tag", "url=" + status);
                                        checkedcommit.setVisibility(View.VISIBLE);
                                        authcommit.setVisibility(View.GONE);

                                    } else {
                                        checkedcommit.setVisibility(View.GONE);
                                        authcommit.setVisibility(View.VISIBLE);
                                    }

                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
