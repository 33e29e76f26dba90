/*
 * Shows a user's repayment bills on two swipeable pages, the left for type 0 and the right for
 * type 1, each a list built from the same row layout. onCreate runs findView before init, because
 * init attaches adapters and listeners to the lists and tabs that findView looks up. Both server
 * requests go out only after that, so their callbacks find adapters in place. Each request carries
 * its type into its own MyCallBack, which fills the matching adapter or shows that page's empty
 * layout. Tapping a row opens a detail screen for its record, while tab taps and swipes keep
 * pager, indicator and tab colours in step.
 */
package com.peldania.peldania.money;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldania.peldania.R;
import com.peldania.peldania.credit.widget.Indicator;
import com.peldania.peldania.main.adapter.CommonAdapter;
import com.peldania.peldania.main.adapter.CommonViewHolder;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.LogUtil;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.money.bean.RepaymentBillEntitiy;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.utils.ReplacedUserId;
import com.peldania.peldania.main.utils.SharedUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RepaymentBillsActivity extends BaseStatisticActivity implements View.OnClickListener
{
    private boolean isFocusInEdt;

        /**
         * Values sent as the request's "type" field. 0 feeds the left page and 1 the right page,
         * and MyCallBack uses the same values to decide which page a response belongs to.
         */
        private static final int TYPE_PAY_OFF = 0;
        private static final int TYPE_PAY_ON = 1;
    ListView leftListView;
    ListView rightListView;
    ViewPager viewPager;
    CommonAdapter<RepaymentBillEntitiy> leftAdapter;
    CommonAdapter<RepaymentBillEntitiy> rightAdapter;
    Indicator indicator;
    TextView activity_my_repayment_bills_left_tv;
    TextView activity_my_repayment_bills_right_tv;
    TextView item_repayment_list_zhuangtai_tv;
    ImageView more_back;
    Context context;
    /**
     * Holds the two inflated page roots in order, index 0 left and index 1 right; MyPagerAdapter
     * shows them by that index, so the order set in findView decides which list sits on which
     * page.
     */
    List<View> views = new ArrayList<View>();
    RelativeLayout leftRL;
    RelativeLayout rightRl;
    TextView current_bill;
    RelativeLayout havenodata1;
    ViewPager include_viewpager_vp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context =this;
        setContentView(R.layout.activity_repayment_bills);

        findView();
        init();
        // The two requests run independently and may return in either order; each response is
        // routed by the type held in its own callback, not by arrival order.
        requestData(TYPE_PAY_OFF);
        requestData(TYPE_PAY_ON);

    }

    /**
     * 根据类型请求数据
     * @param type
     */
    private void requestData(int type)
    {
        // The endpoint is built by passing the stored user id with the repaymentBills path through
        // ReplacedUserId.Replaced and prefixing the server base; type, user id and token are then
        // posted as body fields.
        String userId = SharedUtil.getString(context, "userId");
        String res = HttpUrl.repaymentBills;
        String u = ReplacedUserId.Replaced(res, userId);
        String path = HttpUrl.HTTPService_outPort+u;
        RequestParams params = new RequestParams(path);

        Map<String, String> bMap = new HashMap<>();
        bMap.put("type", type + "");
        bMap.put("userId",userId);
        bMap.put("token",SharedUtil.getString(context,"token"));
        try
        {
            // Params.getParams receives the map before it is copied into the request, so whatever
            // the map holds after this call is what gets posted; an encoding exception is only
            // printed and the request is still sent.
            Params.getParams(bMap);
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // For type 0 the body holds type "0", userId and token, plus anything Params.getParams
        // left in the map.
        Set<String> keys = bMap.keySet();
        for (String key:keys)
        {
            params.addBodyParameter(key,bMap.get(key));
        }
        Log.e("tag","repayment bills params="+params.getUri());
        x.http().post(params, new MyCallBack(type));
    }

    @Override
    public void onClick(View v)
    {
        // Both tab labels are reset to black first so that only the tapped tab ends up
        // highlighted; tapping the back image leaves them black and closes the screen.
        activity_my_repayment_bills_left_tv.setTextColor(Color.BLACK);
        activity_my_repayment_bills_right_tv.setTextColor(Color.BLACK);
        switch (v.getId())
        {
            case R.id.more_back:
                finish();
                break;
            case R.id.activity_my_repayment_bills_left_tv:
                activity_my_repayment_bills_left_tv.setTextColor(getResources().getColor(R.color.lift));
                // When this moves the pager to the other page, ViewPager reports the change to
                // MyPagerChange, whose onPageSelected then applies its own tab colours.
                viewPager.setCurrentItem(0);

                isFocusInEdt=true;
                break;
            case R.id.activity_my_repayment_bills_right_tv:
                activity_my_repayment_bills_right_tv.setTextColor(getResources().getColor(R.color.lift));
                viewPager.setCurrentItem(1);
                isFocusInEdt=false;
                break;
        }
    }

    /**
     * 初始化
     */
    private void init()
    {
        // Both adapters start with a null list and receive rows later through setMDatas from
        // MyCallBack. Each row shows amount and monthly repayment prefixed with the yuan sign, the
        // day, and stage over cycle, so stage 3 with cycle 12 shows as "3期/12期".
        leftAdapter = new CommonAdapter<RepaymentBillEntitiy>(context,null,R.layout.item_repayment_list)
        {
            @Override
            public void convert(CommonViewHolder helper, RepaymentBillEntitiy item)
            {

                    helper.setText(R.id.item_repayment_list_amount_tv, "￥"+item.getAmount());
                    helper.setText(R.id.item_repayment_list_day_tv, item.getDay());
                    // The left page labels the count as remaining over total periods; the right
                    // adapter differs only in this heading, which reads paid over total, so row or
                    // status changes must be made in both.
                    helper.setText(R.id.title_biaoti_tv,"待还/总期数");
                    helper.setText(R.id.item_repayment_list_monthly_repayment_tv, "￥"+item.getMonthlyRepayment());
                    helper.setText(R.id.item_repayment_list_cycle_tv, item.getStage() + "期/" + item.getCycle() + "期");
                    // Status 0 shows a pending note, -1 overdue, 1 a blank label and 2 a failure
                    // note.
                    switch (item.getStatus())
                    {
                        case 0:
                            helper.setText(R.id.item_repayment_list_zhuangtai_tv, "还款待处理");
                            break;
                        case -1:
                            //逾期
                            helper.setText(R.id.item_repayment_list_zhuangtai_tv, "逾期");
                            break;
                        case 1:
                            //成功
                            helper.setText(R.id.item_repayment_list_zhuangtai_tv, "");
                            break;
                        case 2:
                            //失败
                            helper.setText(R.id.item_repayment_list_zhuangtai_tv, "还款失败");
                            break;
                    }
            }
        };

        rightAdapter = new CommonAdapter<RepaymentBillEntitiy>(context, null, R.layout.item_repayment_list)
        {
            @Override
            public void convert(CommonViewHolder helper, RepaymentBillEntitiy item)
            {
                helper.setText(R.id.item_repayment_list_amount_tv, "￥"+item.getAmount());
                helper.setText(R.id.item_repayment_list_day_tv, item.getDay());
                helper.setText(R.id.title_biaoti_tv,"已还/总期数");
                helper.setText(R.id.item_repayment_list_monthly_repayment_tv, "￥"+item.getMonthlyRepayment());
                helper.setText(R.id.item_repayment_list_cycle_tv, item.getStage() + "期/" + item.getCycle() + "期");
                switch (item.getStatus())
                {
                    case 0:
                        helper.setText(R.id.item_repayment_list_zhuangtai_tv, "还款待处理");
                        break;
                    case -1:
                        //逾期
                        helper.setText(R.id.item_repayment_list_zhuangtai_tv, "逾期");
                        break;
                    case 1:
                        //成功
                        helper.setText(R.id.item_repayment_list_zhuangtai_tv, "");
                        break;
                    case 2:
                        //失败
                        helper.setText(R.id.item_repayment_list_zhuangtai_tv, "还款失败");
                        break;
                }
            }
        };
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);
        //设置监听事件
        leftListView.setOnItemClickListener(new LeftOnItemClick());
        rightListView.setOnItemClickListener(new RightOnItemClick());
        // Page changes drive the indicator and tab colours; tab and back clicks go to this
        // activity's onClick.
        viewPager.addOnPageChangeListener(new MyPagerChange());
        activity_my_repayment_bills_left_tv.setOnClickListener(this);
        activity_my_repayment_bills_right_tv.setOnClickListener(this);
        more_back.setOnClickListener(this);

    }

    /**
     * findView by view
     */
    private void findView()
    {
        viewPager = (ViewPager)findViewById(R.id.include_viewpager_vp);
        activity_my_repayment_bills_left_tv = (TextView)findViewById(R.id.activity_my_repayment_bills_left_tv);
        activity_my_repayment_bills_right_tv = (TextView)findViewById(R.id.activity_my_repayment_bills_right_tv);
        item_repayment_list_zhuangtai_tv=(TextView)findViewById(R.id.item_repayment_list_zhuangtai_tv);
        more_back=(ImageView)findViewById(R.id.more_back);
         more_back=(ImageView)findViewById(R.id.more_back);
        //配置两个listview
        leftListView=new ListView(context);
        rightListView=new ListView(context);
        //获取ViewPager中的布局
        View v1 = View.inflate(context,R.layout.layout_activity_repayment_listview,null);
        View v2 = View.inflate(context,R.layout.layout_activity_repayment_listview,null);
        views.add(v1);
        views.add(v2);
        leftListView= (ListView) v1.findViewById(R.id.list_test);
        rightListView= (ListView) v2.findViewById(R.id.list_test);

        // rl_test is the page's empty-state layout, made visible by MyCallBack when a response
        // holds no rows.
        leftRL= (RelativeLayout) v1.findViewById(R.id.rl_test);
        rightRl= (RelativeLayout) v2.findViewById(R.id.rl_test);
        // The current-bill link on either page opens FeiLvChaXunActivity.
        v1.findViewById(R.id.current_bill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RepaymentBillsActivity.this, FeiLvChaXunActivity.class));
            }
        });
        v2.findViewById(R.id.current_bill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RepaymentBillsActivity.this, FeiLvChaXunActivity.class));
            }
        });

        // The adapter is set after both views are in the list, since getCount reads the list size.
        viewPager.setAdapter(new MyPagerAdapter(views));
        indicator=(Indicator)findViewById(R.id.activity_my_repayment_bills_indicator_tv);
    }


    /**
     * 左listview的item监听器
     */
    private class LeftOnItemClick implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The row is read from the clicked list's own adapter, so position maps straight onto
            // that adapter's data; the record id goes out as a string extra named recordId, e.g.
            // id 57 becomes "57".
            RepaymentBillEntitiy entity = (RepaymentBillEntitiy) parent.getAdapter().getItem(position);
            int recordId = entity.getRecordId();
            Intent intent = new Intent();
            intent.setClass(context,RepaymentBillDetailActivity.class);
            intent.putExtra("recordId",recordId+"");
            startActivity(intent);
        }
    }

    /**
     * 右listview的item监听器
     */
    private class RightOnItemClick implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            RepaymentBillEntitiy entity
                    = (RepaymentBillEntitiy) parent.getAdapter().getItem(position);
            int recordId = entity.getRecordId();
            Intent intent = new Intent();
            intent.setClass(context, RepaymentBillDetailAllActivity.class);
            intent.putExtra("recordId",recordId+"");
            startActivity(intent);
        }
    }

    /**
     * 回调
     */
    private class MyCallBack implements Callback.ProgressCallback<String>
    {
        /**
         * Type of the request this callback was created for, 0 or 1, used to choose which page to
         * update.
         */
        private int type;

        public MyCallBack(int type)
        {
            this.type = type;
        }

        @Override
        public void onWaiting()
        {

        }

        @Override
        public void onStarted()
        {

        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading)
        {

        }

        @Override
        public void onSuccess(String result)
        {
            // An empty or null body is ignored without any message.
            if (!TextUtils.isEmpty(result))
            {
                LogUtil.d("RepaymentBillsActivity", "result-->" + result);
                try
                {
                    JSONObject json = new JSONObject(result);
                    // A missing "success" key counts as failure; a missing "data" key on success
                    // throws JSONException, which is only printed.
                    boolean success = json.optBoolean("success", false);
                    if (success)
                    {
                        //服务器处理成功
                        String data = json.getString("data");
                        Gson gson = new Gson();
                        // Gson turns the data string into a list of RepaymentBillEntitiy; a JSON
                        // null yields a null list, handled below together with an empty one.
                        List<RepaymentBillEntitiy> list = gson.fromJson
                                (
                                    data,
                                    new TypeToken<List<RepaymentBillEntitiy>>()
                                    {

                                    }.getType()
                                );

                        // A null or empty list hides that page's list and shows its empty layout;
                        // a non-empty list replaces the adapter's rows through setMDatas.
                        if (list == null || list.isEmpty())
                        {
                            // Only the page of this response's own list shows its empty view.
                            if(type==TYPE_PAY_OFF){
                                leftRL.setVisibility(View.VISIBLE);
                                leftListView.setVisibility(View.GONE);
                            }
                            if(type==TYPE_PAY_ON)
                            {
                                rightRl.setVisibility(View.VISIBLE);
                                rightListView.setVisibility(View.GONE);
                            }

                        } else
                        {
                            switch (type)
                            {
                                case TYPE_PAY_OFF:
                                    leftAdapter.setMDatas(list);
                                    break;
                                case TYPE_PAY_ON:
                                    rightAdapter.setMDatas(list);
                                    break;
                            }
                        }
                    } else
                    {
                        //服务器处理失败
                        String msg = json.optString("msg", "获取服务器数据失败");
                        // On a server-side failure the toast shows the server's msg, or a default
                        // text saying server data could not be fetched when msg is absent.
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback)
        {
            ex.printStackTrace();
            // Request errors are printed and reported with a connection-error toast; the page
            // keeps whatever it already shows.
            Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex)
        {

        }

        @Override
        public void onFinished()
        {

        }
    }
    /**
     * Serves the pre-inflated page views without recreating them: a page is added to the container
     * when ViewPager asks for it and removed by the same index when dropped.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private  List<View> views;
        public MyPagerAdapter(List<View> views) {
            this.views = views;
        }
        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity comparison is enough to
            // match page and object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

    }
    private class MyPagerChange implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            // Forwards the pager's drag to the indicator; halfway from page 0 to page 1 gives
            // position 0 and offset 0.5.
            indicator.scroll(position,positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Only positions 0 and 1 exist; the selected tab turns blue and the other black.
            if(position==0){
                activity_my_repayment_bills_left_tv.setTextColor(Color.BLUE);
                activity_my_repayment_bills_right_tv.setTextColor(Color.BLACK);

            }
            if(position==1){
                activity_my_repayment_bills_left_tv.setTextColor(Color.BLACK);
                activity_my_repayment_bills_right_tv.setTextColor(Color.BLUE);

            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
