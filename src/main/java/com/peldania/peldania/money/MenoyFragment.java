/*
 * Runs a loan calculator screen. A circular control sets the amount in steps of 500, a seek bar
 * sets the term from 3 to 6 months, and update() recomputes the interest from a rate fetched by
 * getFeiLv. An endlessly looping banner pager is advanced every five seconds by a background
 * thread and is rebuilt once getAdvertBanners returns server banners. The borrow button runs this
 * chain: login check, then getPassCode, then NeedBorrowMenoy, which may call judgeMXJ before
 * opening the loan popup. The chosen amount and term live only as text in tvLoanMoney and tvMonth;
 * feilvmoney and rateFree are written by the rate response and read later.
 */
package com.peldania.peldania.money;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldania.peldania.R;
import com.peldania.peldania.credit.ShenFenRenZhen.ShenFenRenzhengActivity2;
import com.peldania.peldania.entity.KaJuan;
import com.peldania.peldania.main.ui.AdvertWebViewActivity;
import com.peldania.peldania.main.ui.BaseFragment;
import com.peldania.peldania.main.ui.base.AdvertImgEntity;
import com.peldania.peldania.main.ui.widget.model.MySeekBar;
import com.peldania.peldania.main.ui.widget.model.ProgressCircle2;
import com.peldania.peldania.main.ui.widget.model.StrikeThroughText;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.main.utils.SharedUtil;
import com.peldania.peldania.money.JinDuChaXun.JinDuChaXunActivity;
import com.peldania.peldania.money.bean.FeilvBean;
import com.peldania.peldania.money.bean.SummaryBean;
import com.peldania.peldania.money.popwindows.PopupActivity;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.LoginActivity2;
import com.peldania.peldania.my.config.CacheApp;
import com.peldania.peldania.my.utils.JudgeSuccessState;
import com.peldania.peldania.my.utils.Utils;
import com.peldania.peldania.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MenoyFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = getClass().getSimpleName();

    private TextView seekbar_main_rate_free_tv;
    private SeekBar seekbar_line;
    private ProgressCircle2 progressCircle;
    private ImageView erweima_right_iv;
    private LinearLayout woyaohuankuan;
    private LinearLayout jinduchaxun;
    private LinearLayout feilvchaxun;
    private Context mContext;
    private StrikeThroughText tvRepayment;
    private TextView tvLoanMoney;
    private TextView tvMonth;
    private Button needborrowMenoy;
    private String code;
    private Boolean judgeState;
    private ViewPager mViewPager;
    private List<ImageView> imageViewlist ;
    /**
     * Set in onDestroy to end the auto-scroll loop. The loop checks it only after each five second
     * sleep, so one more page advance can be posted after it becomes true.
     */
    private boolean isStop = false;
    private ImageView iv;
    private int previousPoint = 0;
    /**
     * Last term position decoded from the seek bar, from 0 to 3, or -1 when the progress is
     * outside 0 to 60.
     */
    int lastSeekbarPosition;
    /**
     * Borrowing limit taken from the summary response in getPassCode and passed on to
     * NeedBorrowMenoy.
     */
    private int maxLoan;

    /**
     * Becomes true on every progress change, programmatic ones included, and false again when a
     * touch drag ends.
     */
    boolean seekbarIsTouch = false;

    @Override
    public int getLayout() {
        // mContext is captured here and then used by initViews and the request methods, including
        // the cast to Activity in the scroll thread.
        mContext = getActivity();
        return R.layout.fragment_menoy;
    }

    @Override
    public void initViews() {
        erweima_right_iv = (ImageView) root.findViewById(R.id.erweima_right_iv);
        woyaohuankuan = (LinearLayout) root.findViewById(R.id.woyaohuankuan);
        jinduchaxun = (LinearLayout) root.findViewById(R.id.jinduchaxun);
        feilvchaxun = (LinearLayout) root.findViewById(R.id.feilvchaxun);
        progressCircle = (ProgressCircle2) root.findViewById(R.id.progressCircle);
        seekbar_line = (MySeekBar) root.findViewById(R.id.seekbar_line);
        tvMonth = (TextView) root.findViewById(R.id.tvMonth);
        tvLoanMoney = (TextView) root.findViewById(R.id.tvLoanMoney);
        tvRepayment = (StrikeThroughText) root.findViewById(R.id.tvRepayment);
        needborrowMenoy = (Button)root.findViewById(R.id.needborrowMenoy);
        mViewPager = (ViewPager)root.findViewById(R.id.active_vp);
        seekbar_main_rate_free_tv = (TextView)root.findViewById(R.id.seekbar_main_rate_free_tv);
        //活动图片设置
        imageViewlist = new ArrayList<>();
        // Placeholder banners shown until getAdvertBanners replaces them. These views have no tag,
        // so a click on one falls through onClick without effect.
        int[] ivIDs = new int[] {
                R.mipmap.ic_zhenglanqianbao1,
                R.mipmap.ic_zhenglanqainbao2,
                R.mipmap.ic_zhenglanqianbao3,
                R.mipmap.ic_zhenglanqainbao2,
                R.mipmap.ic_zhenglanqianbao3
        };
        for (int id : ivIDs) {
            iv = new ImageView(mContext);
            iv.setBackgroundResource(id);
            iv.setOnClickListener(this);
            imageViewlist.add(iv);
        }
        // The adapter reports Integer.MAX_VALUE pages, so starting near the middle lets the user
        // swipe both ways. 1073741820 is divisible by 3, 4, 5 and 6, so with the five local images
        // 1073741820 % 5 = 0 and the first image shows.
        int index = 1073741820;
        adapter = new MyPagerAdapter();
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setCurrentItem(index);
        // Moves the pager forward one page every 5000 ms. setCurrentItem must run on the UI
        // thread, so each step is posted through runOnUiThread on the hosting Activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isStop) {
                    SystemClock.sleep(5000);
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                        }
                    });
                }
            }
        }).start();
        //获取费率
        getFeiLv();
        //获取轮播广告
        getAdvertBanners();
    }

    /**
     * 获取轮播广告
     */
    private void getAdvertBanners() {
        // The shared request parameters from Params.getParams are sent as body parameters. On an
        // encoding error the trace is printed and the request still goes out with whatever the map
        // holds.
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort+HttpUrl.advertBanners);
        Map<String, String> bMap = new HashMap<>();
        try {
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag", "获取轮播广告=" + params);
        x.http().get(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
                Utils.printLogi(TAG, "onWaiting");
            }

            @Override
            public void onStarted() {
                Utils.printLogi(TAG, "onStarted");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Utils.printLogi(TAG, "onLoading");
            }

            @Override
            public void onSuccess(String result) {
                // An empty response leaves the current banners in place.
                if(!TextUtils.isEmpty(result)){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        String success = jsonObject.getString("success");
                        Utils.printLogi(TAG, "获取轮播广告-->" + jsonObject);
                        // getString turns a JSON boolean into the text "true", so a boolean or
                        // string success flag both pass this check.
                        if (success.equals("true")) {
                            String data = jsonObject.getString("data");
                            List<AdvertImgEntity> list = new Gson().fromJson(data, new TypeToken<List<AdvertImgEntity>>() {}.getType());
                            if(list!=null && !list.isEmpty()){
                                // Clones are made before either addAll, so each addAll appends the
                                // same n clones. The list grows from n to 3n entries, for example
                                // 2 banners give 6 ImageViews.
                                List<AdvertImgEntity> copies = new ArrayList<>();
                                for(AdvertImgEntity entity : list){
                                    AdvertImgEntity copyEntity = entity.clone();
                                    copies.add(copyEntity);
                                }
                                // A view can sit in only one parent, and the pager keeps the
                                // current page and its neighbours attached. Repeating the entries
                                // gives even a single banner three distinct views for those three
                                // pages.
                                list.addAll(copies);
                                List<ImageView> tempIvs = new ArrayList<>();
                                list.addAll(copies);
                                for(AdvertImgEntity entity : list){
                                    ImageView tempIv = new ImageView(getContext());
                                    tempIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    // xUtils loads the image from the entity's address into the
                                    // view asynchronously.
                                    x.image().bind(tempIv,entity.getImage());
                                    // onClick's default branch reads this tag to find the banner's
                                    // link and title.
                                    tempIv.setTag(entity);
                                    tempIv.setOnClickListener(MenoyFragment.this);
                                    tempIvs.add(tempIv);
                                }
                                imageViewlist = null;
                                imageViewlist = tempIvs;
                                // A fresh adapter is needed because the list it indexes has been
                                // swapped; the adapter field still refers to the first instance. A
                                // CloneNotSupportedException thrown earlier leaves the old banners
                                // showing.
                                mViewPager.setAdapter(new MyPagerAdapter());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    String data;
    /**
     * Rate factor that update() multiplies by the amount and by the term in years. It stays 0
     * until the rate response arrives, so every repayment shown before then is 0.00.
     */
    float feilvmoney;

    /**
     * Defaults to true, so a borrow request made before the rate response is treated as interest
     * free and skips the coupon check.
     */
    private boolean rateFree = true; // 是否免息

    /**
     * 获取费率
     */
    private void getFeiLv() {
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort+HttpUrl.FeiLv);
        Map<String, String> bMap = new HashMap<>();
        try {
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag", "获取费率=" + params);
        x.http().get(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
                Utils.printLogi(TAG, "onWaiting");
            }

            @Override
            public void onStarted() {
                Utils.printLogi(TAG, "onStarted");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Utils.printLogi(TAG, "onLoading");
            }

            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = null;
                try {
                    if (result != null) {
                        jsonObject = new JSONObject(result);
                        String success = jsonObject.getString("success");
                        Utils.printLogi(TAG, "费率-->" + jsonObject);
                        if (success.equals("true")) {

                            // The same data object is read twice, once into FeilvBean for the
                            // fields used here and once as a raw JSONObject.
                            FeilvBean feilvBean = new Gson().fromJson(jsonObject.getString("data"),FeilvBean.class);
                            Utils.printLogi(TAG,"feilvBean-->" + feilvBean.toString());
                            JSONObject data = jsonObject.getJSONObject("data");
                            Utils.printLogi(TAG, "data-->" + data.toString());
                            boolean isFree = feilvBean.isRateFree();
                            // When interest is waived, the original rate is used and the amount is
                            // drawn struck through, so the user sees the interest being forgiven.
                            // Otherwise the actual rate is shown plainly and the rate-free label
                            // is hidden.
                            if(isFree){
                                feilvmoney = (float) feilvBean.getOrigRate();
                                seekbar_main_rate_free_tv.setVisibility(View.VISIBLE);
                            }else {
                                feilvmoney = (float) feilvBean.getRate();
                                seekbar_main_rate_free_tv.setVisibility(View.GONE);
                            }
                            Utils.printLogi(TAG, "feilvmoney-->" + feilvmoney);
                            rateFree = feilvBean.isRateFree();
                            tvRepayment.setHasStrike(isFree);

                            data.getInt("maxLoan");
                            data.getInt("maxMonth");
                            data.getInt("minMonth");
                            data.getInt("rate");
                            data.getInt("fee");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.printLogi(TAG, "onError");
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Utils.printLogi(TAG, "onCancelled");
            }

            @Override
            public void onFinished() {
                Utils.printLogi(TAG, "onFinished");
            }
        });
    }


    @Override
    public void initEvents() {
        // Scrolling and final selection on the circle both rewrite the amount and then recompute
        // the repayment, so the figure follows the finger live.
        progressCircle.setCallBack(new ProgressCircle2.OnProgressCircleCallBack() {
            @Override
            public void onStateChange(int state) {
            }

            @Override
            public void onScroll(int position, float degree) {
                updateText(position);
                update();
            }

            @Override
            public void onSelected(int position) {
                updateText(position);
                update();
            }
        });
        seekbar_line.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so progress set from code also updates the term and the
                // repayment.
                seekbarIsTouch = true;
                // Example: progress 30 falls in the band above 20 and up to 45, giving position 2,
                // which seekbarChange shows as 5 months.
                lastSeekbarPosition = progressToPosition(progress);
                Utils.printLogi(TAG, "seekbar-->" + lastSeekbarPosition);
                seekbarChange(lastSeekbarPosition);
                update();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekbarIsTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekbarIsTouch = false;
                Utils.printLogi(TAG, "onStopTrackingTouch-->" + lastSeekbarPosition);

            }
        });

        erweima_right_iv.setOnClickListener(this);
        woyaohuankuan.setOnClickListener(this);
        jinduchaxun.setOnClickListener(this);
        feilvchaxun.setOnClickListener(this);
        needborrowMenoy.setOnClickListener(this);
    }

    private void updateText(int position) {
        // Position p maps to 500 + 500p, for example 0 gives 500 and 3 gives 2000. update() parses
        // this text back, so it must stay a plain integer.
        int num = (position) * 500 + 500;
        tvLoanMoney.setText("" + num);
    }

    private void seekbarChange(int position) {
        // Positions 0 to 3 map to terms of 3 to 6 months. A position of -1 from an out-of-range
        // progress would show 2.
        tvMonth.setText("" + (position + 3));
    }

    // 将进度转化为position
    private int progressToPosition(int progress) {
        // Bands: 0 to 5 is position 0, 6 to 20 is 1, 21 to 45 is 2, 46 to 60 is 3. Anything else
        // stays -1.
        int position = -1 ;
        if(progress>=0 && progress<=5){
            position = 0;
        }else if(progress>5 && progress<=20){
            position = 1;
        }else if(progress>20 && progress<=45){
            position = 2;
        }else if(progress>45 && progress<=60){
            position = 3;
        }
        return position;
    }
    // 将position转化为进度
    private int positionToProgress(int position) {
        // Inverse of progressToPosition. Each returned progress (0, 10, 30, 60) lies inside its
        // own position's band, so a round trip returns the same position. Unknown positions give
        // 0.
        int progress = 0 ;
        switch (position){
            case 0:
                progress = 0;
                break;
            case 1:
                progress = 10;
                break;
            case 2:
                progress = 30;
                break;
            case 3:
                progress = 60;
                break;
        }
        return progress;
    }

    /**
     * 计算还款的方法
     */
    public void update() {
        // Amount and term are read back from the displayed text, so both updateText and
        // seekbarChange must already have written integers before this runs.
        int money = Integer.valueOf(tvLoanMoney.getText().toString());
        int month = Integer.valueOf(tvMonth.getText().toString());
        Log.e("tag", "money=" + money + " month=" + month);

        // Interest equals amount times rate times the term in years. Example: 2000 at a rate of
        // 0.12 over 6 months gives 2000 × 0.12 × 0.5 = 120.00.
        double num = money * feilvmoney * (month / 12f);
        DecimalFormat df = new DecimalFormat("0.00");
        Log.e("tag", "num=" + df.format(num));
        tvRepayment.setText(df.format(num) + "元");

    }

    @Override
    public void initData() {
        //判断是否登录
        judgeState = JudgeSuccessState.IsLogin(mContext);
        // The circle's starting value is posted so it runs on the UI thread once the view is
        // attached, rather than during setup.
        progressCircle.setMax(6);
        progressCircle.post(new Runnable() {
            @Override
            public void run() {
                progressCircle.setProgressBySmooth(3);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Login state is read fresh on each click, so logging in on another screen takes effect
        // without rebuilding this fragment.
        judgeState = JudgeSuccessState.IsLogin(mContext);
        switch (v.getId()) {
            case R.id.erweima_right_iv:
                startActivity(new Intent(getActivity(), PopupActivity.class));
                break;
            case R.id.needborrowMenoy:
                    // Logged-in users go through the server summary check first. Everyone else
                    // gets a toast and the login screen.
                    if(judgeState){
                        // 需要借款
                        getPassCode();
                    }else {
                        Toast.makeText(getActivity(), "您还未进行登录，请先进行登录", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), LoginActivity2.class));
                    }
                break;
            case R.id.woyaohuankuan:
                if(judgeState){
                    //判断用户登录还是注册，登录的话直接到
                    startActivity(new Intent(getActivity(), RepaymentBillDetailSyActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), LoginActivity2.class));
                }
                break;
            case R.id.jinduchaxun:
                if(judgeState){
                    //判断用户登录还是注册，登录的话直接到
                    startActivity(new Intent(getActivity(), JinDuChaXunActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), LoginActivity2.class));
                }
                break;
            case R.id.feilvchaxun:
                // The rate query screen always opens with the free-coupon flag off.
                Intent intent = new Intent(getActivity(), FeiLvChaXunActivity.class);
                intent.putExtra("useFreeCoupon", false);
                startActivity(intent);
                break;
            default:
                // Only server banners carry an AdvertImgEntity tag. A banner with no link does
                // nothing when tapped.
                if(v.getTag()!=null && (v.getTag() instanceof AdvertImgEntity)){
                    AdvertImgEntity entity = (AdvertImgEntity) v.getTag();
                    if(TextUtils.isEmpty(entity.getUrl())){
                        return;
                    }
                    judgeState = JudgeSuccessState.IsLogin(mContext);
                    if(!judgeState){
                        Intent mIntent = new Intent();
                        mIntent.setClass(getContext(), AdvertWebViewActivity.class);
                        // Logged-out users get the link with only the app version appended; the
                        // logged-in branch also adds the stored mobile number and passes the
                        // title.
                        mIntent.putExtra("url", entity.getUrl() + "?&appVersion=" + CacheApp.getInstance().getVersionCode());
                        startActivity(mIntent);
                    }else {
                        Intent mIntent = new Intent();
                        mIntent.setClass(getContext(), AdvertWebViewActivity.class);
                        mIntent.putExtra("url", entity.getUrl() + "?&appVersion=" + CacheApp.getInstance().getVersionCode() + "&mobile=" + SharedUtil.getString(getActivity(), "mobile"));
                        mIntent.putExtra("title", entity.getTitle());
                        startActivity(mIntent);
                    }
                }
                break;
        }
    }

    /**
     * 需要借款
     */
    private void NeedBorrowMenoy(String code, int maxLoan) {

        String menoy = tvLoanMoney.getText().toString();
        String month = tvMonth.getText().toString();
        // The chosen amount and term are saved under these keys before the code is checked, so
        // they are stored whatever the outcome.
        com.peldania.peldania.main.utils.SharedUtil.putString(mContext, "nowmenoy", menoy);
        com.peldania.peldania.main.utils.SharedUtil.putString(mContext, "nowmonth", month);

        // Server result codes seen here: 1003 may borrow, 1002 credit refused, 1004 verification
        // incomplete, 1005 under review. Any other code shows a generic error toast.
        if ("1003".equals(code)) {
            int money = Integer.valueOf(tvLoanMoney.getText().toString());
            Log.e("tag","money="+money);
            // The amount is compared with the server's limit inclusively. For example, a maxLoan
            // of 2000 allows 2000 but refuses 2500.
            if (money <= maxLoan) {
                // When interest is charged, first check whether the user holds interest-free
                // coupons. Otherwise go straight to the loan popup without the coupon extra.
                if (!rateFree) {
                    //收取砍费 -->表示用户没有免息权力
                    judgeMXJ();
                }else {
                //不收取砍费
                    startActivity(new Intent(getActivity(), MenoyPopWindown.class));
                }
            } else {
                // Both buttons only close the dialog; no retry or adjustment is offered.
                new AlertDialog.Builder(mContext).setTitle("温馨提示").
                        setMessage("可借款额度不足").
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }

        } else if ("1002".equals(code)) {
            // The window gravity and animation are set after create() and before show(), since the
            // window only exists once the dialog is created.
            AlertDialog dialog = new AlertDialog.Builder(mContext).
                    setTitle("温馨提示").
                    setMessage("授信失败，您将无法进行借贷操作").
                    create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.DialogStyle);
            dialog.show();

        } else if ("1004".equals(code)) {
            //未实名认证--"1004"
            AlertDialog.Builder build = new AlertDialog.Builder(mContext);
            // Only the confirm button leads anywhere: it opens identity verification. Cancel just
            // closes the dialog.
            build.setTitle("温馨提示");
            build.setMessage("你的授信信息尚未完成，是否继续完善授信信息");
            build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(getActivity(), ShenFenRenzhengActivity2.class));
                }
            });
            build.show();

        } else if ("1005".equals(code)) {
            //审核中--"1005"
            AlertDialog dialog = new AlertDialog.Builder(mContext).
                    setTitle("温馨提示").
                    setMessage("授信信息审核中，请等待审核完成").
                    create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.DialogStyle);
            dialog.show();

        } else {
            Toast.makeText(getActivity(), "信息异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断如果不免息的话，是否有免息卡券
     *
     */
    private void judgeMXJ() {

        // Coupons are requested with the stored user id and token, type 1, and only the first
        // page, so only coupons on that page are counted.
        String userId = com.peldania.peldania.main.utils.SharedUtil.getString(mContext, "userId");
        String token = com.peldania.peldania.main.utils.SharedUtil.getString(mContext, "token");

        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.kajuan);
        Map<String, String> bMap = new HashMap<>();
        bMap.put("userId", userId);
        bMap.put("token", token);
        bMap.put("type", "1");

        bMap.put("pageNum", "1");
        try {
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e) {
        }
        for (String key : bMap.keySet()) {
            params.addBodyParameter(key, bMap.get(key));
        }
        Log.e("tag","我的卡卷params="+params);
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
                KaJuan kaJuan;
                try {
                    if (!StringUtils.isEmpty(result)) {
                        JSONObject obj = new JSONObject(result);
                        // Unlike the other handlers, success is read as a JSON boolean here. A
                        // missing or non-boolean flag throws and lands in the catch below, which
                        // shows a toast.
                        boolean success = obj.getBoolean("success");
                        if (success) {
                            JSONArray data = obj.getJSONArray("data");
                            List<KaJuan> list = new ArrayList<>();
                            Gson gson = new Gson();
                            for (int i = 0; i < data.length(); i++) {
                                kaJuan = gson.fromJson(data.getJSONObject(i).toString(), KaJuan.class);
                                // Of the returned coupons, only those whose own type is "2" count
                                // as usable interest-free coupons.
                                if ("2".equals(kaJuan.getType())) {
                                    list.add(kaJuan);
                                }
                            }
                            // With at least one coupon, a dialog shows the count and lets the user
                            // choose; each choice opens the loan popup with useFreeCoupon set to
                            // match. With none, the popup opens without the extra.
                            if (list.size() > 0) {

                                // The custom layout must supply the content, noUse and use views,
                                // which are looked up after the dialog is shown.
                                final Dialog dialog = new Dialog(mContext, R.style.AlertDialogStyle);
                                View view = LayoutInflater.from(mContext).inflate(R.layout.tip_dialog, null);
                                dialog.setContentView(view);
                                dialog.setCanceledOnTouchOutside(true);
                                TextView content = (TextView) view.findViewById(R.id.content);
                                content.setText("您有 " + list.size() + " 张可用的免息劵，是否直接使用一张免息劵减免借款利息");
                                dialog.show();
                                TextView noUse = (TextView) view.findViewById(R.id.noUse);
                                TextView use = (TextView) view.findViewById(R.id.use);
                                noUse.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), MenoyPopWindown.class);
                                        intent.putExtra("useFreeCoupon", false);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                                use.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), MenoyPopWindown.class);
                                        intent.putExtra("useFreeCoupon", true);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                startActivity(new Intent(getActivity(), MenoyPopWindown.class));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or lookup failure in the coupon response ends here, and no loan
                    // popup opens.
                    Toast.makeText(getActivity(), "获取服务器数据失败", Toast.LENGTH_SHORT).show();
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

    /**
     * 获取code值，做判断的
     */
    public void getPassCode() {
        // The stored user id and token identify the user for the summary request, whose code
        // drives NeedBorrowMenoy.
        String userId = com.peldania.peldania.main.utils.SharedUtil.getString(mContext, "userId");
        String token = com.peldania.peldania.main.utils.SharedUtil.getString(mContext, "token");

        Log.e("tag", "检查通用接口的userId=" + userId);
        RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + HttpUrl.Commonsummary);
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
        Log.e("tag", "获取code值，做判断的=params=" + params);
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
                Log.e("tag", "result=" + result);
                // The whole response is parsed into SummaryBean. Only a null bean, such as from an
                // empty body, takes the toast branch.
                SummaryBean bean = new Gson().fromJson(result, SummaryBean.class);
                Log.e("tag", "获取的code值=" + (bean != null ? bean.getCode() : null));
                if (bean != null) {
                    // The numeric code is turned into a string to match the string comparisons in
                    // NeedBorrowMenoy.
                    code = "" + bean.getCode();
                    maxLoan = bean.getData().getMaxLoan();
                    NeedBorrowMenoy(code, maxLoan);
                } else {
                    Toast.makeText(getActivity(), "获取服务器数据失败", Toast.LENGTH_SHORT).show();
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


    MyPagerAdapter adapter;
    // 适配器
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The pager treats the banner list as endless; instantiateItem and destroyItem wrap
            // any position back into the list with a modulo.
            return Integer.MAX_VALUE;// 一个最大的数
        }

        /**
         * 是否将显示的ImageView 和我们 instantiateItem返回的 是否一个对象
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * 释放资源 arg0：ViewPager arg1：要释放的位置 arg2：要释放的对象
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem attached for this position, found with
            // the same modulo.
            container
                    .removeView(imageViewlist.get(position % imageViewlist.size()));
        }

        /**
         * 初始化 arg0：ViewPager arg1：要显示的位置
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 给容器添加View
            View view = imageViewlist.get(position % imageViewlist.size());
            // 获取到View的父类控件
            ViewGroup viewParent = (ViewGroup) view.getParent();
            // A view is shared by every position congruent modulo the list size. It may still be
            // attached from an earlier position, so it is detached before being added again.
            if (viewParent != null) {
                viewParent.removeView(view);
            }
            // The returned object is the view itself, which is what isViewFromObject compares
            // against.
            container.addView(imageViewlist
                    .get(position % imageViewlist.size()));
            // 返回和View相关的对象
            return imageViewlist.get(position % imageViewlist.size());
        }

    }

    @Override
    public void onDestroy() {
        // Stops the auto-scroll thread before the fragment is torn down.
        isStop = true;
        super.onDestroy();
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Reduces the huge pager position to an index in the current banner list, for example
            // 1073741821 % 5 = 1.
            int i = position % imageViewlist.size();
            previousPoint = i;

        }
    }

}
