/*
 * Bottom-anchored single-wheel picker, 200dp tall, over the string array given to the constructor,
 * with an optional title. A finished scroll records the chosen string and its one-based position.
 * Confirm passes them to WheelDialog2CallBack.onSelect and then closes, falling back to the first
 * entry when no scroll has finished.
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
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.credit.widget.wheel.OnWheelScrollListener;
import com.peldania.peldania.credit.widget.wheel.WheelView2;
import com.peldania.peldania.credit.widget.wheel.adapters.ArrayWheelAdapter;

import org.xutils.common.util.DensityUtil;

public class WheelDialog2 extends Dialog implements View.OnClickListener {
    private WheelView2 wheel;
    private Context context;
    /**
     * Held by reference and must not be empty, because a confirm without a scroll reads
     * strings[0].
     */
    private String[] strings;
    /**
     * Stays null, and type_num stays 0, until a scroll finishes.
     */
    private String string;
    private int type_num;
    public WheelDialog2CallBack callBack;
    String title = "";

    public WheelDialog2(Context context, String[] strings) {
        super(context, R.style.Dialog);
        this.context = context;
        this.strings = strings;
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
                // One-based position: landing on index 3 gives type_num 4.
                type_num = wheel.getCurrentItem() + 1;
            }
        });
        wheel.setCurrentItem(0);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.wheel_titel_tv);
        // title is read only here, so setWheelTitle must run before the first show to take effect.
        tv_title.setText(title);
    }

    public void setWheelTitle(String title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                // Covers a confirm with no finished scroll, matching the wheel's starting item 0.
                if (TextUtils.isEmpty(string)) {
                    string = strings[0];
                    type_num = 1;
                }
                // The callback runs before dismiss, the reverse of WheelDialog, and callBack must
                // be set or this throws.
                callBack.onSelect(type_num, string);
                dismiss();
                break;
        }
    }

    public interface WheelDialog2CallBack {
        void onSelect(int typeNum, String string);
    }
}
