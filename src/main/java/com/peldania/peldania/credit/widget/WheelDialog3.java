/*
 * The same single-wheel bottom picker as WheelDialog2, but with a fixed list of six education
 * levels and no title. A finished scroll records the chosen label and its one-based position.
 * Confirm reports them through this class's own WheelDialog2CallBack before closing, defaulting to
 * the first label and 1 when no scroll has finished.
 */
package com.peldania.peldania.credit.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.peldania.peldania.R;
import com.peldania.peldania.credit.widget.wheel.OnWheelScrollListener;
import com.peldania.peldania.credit.widget.wheel.WheelView2;
import com.peldania.peldania.credit.widget.wheel.adapters.ArrayWheelAdapter;

import org.xutils.common.util.DensityUtil;

public class WheelDialog3 extends Dialog implements View.OnClickListener {
    private WheelView2 wheel;
    private Context context;
    /**
     * Public; onCreate reads it to build the adapter, so replacing it only takes effect before the
     * first show, while the scroll handler and confirm read it afresh. Example: "研究生" at index 1
     * is reported with typeNum 2.
     */
    public String[] strings = {"全日制专本科", "研究生", "成人教育", "自考", "网络教育", "其他"};
    private String string;
    private int type_num;
    public WheelDialog2CallBack callBack;

    public WheelDialog3(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    public void setCallBack(WheelDialog2CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(200));
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);//添加动画
        setContentView(R.layout.dialog_wheel_view_2);
        wheel = (WheelView2) findViewById(R.id.id_city);
        wheel.setVisibleItems(7);
        wheel.setViewAdapter(new ArrayWheelAdapter<>(context, strings));
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView2 wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView2 wheel) {
                string = strings[wheel.getCurrentItem()];
                type_num = wheel.getCurrentItem() + 1;
            }
        });
        wheel.setCurrentItem(0);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                // string is null until a scroll finishes, so an untouched wheel reports "全日制专本科"
                // with 1.
                if (TextUtils.isEmpty(string)) {
                    string = strings[0];
                    type_num = 1;
                }
                // callBack must be set before confirm; the callback runs before the dialog closes.
                callBack.onSelect(type_num, string);
                dismiss();
                break;
        }
    }

    /**
     * A nested interface separate from WheelDialog2's despite the same name and shape, so a
     * WheelDialog2 callback cannot be passed here.
     */
    public interface WheelDialog2CallBack {
        void onSelect(int typeNum, String string);
    }
}
