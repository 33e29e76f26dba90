/*
 * A bar under two tabs that follows ViewPager scrolling. scroll stores a fractional page position,
 * and onDraw paints a tab-wide rectangle at that position.
 */
package com.peldania.peldania.credit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.peldania.peldania.R;

/**
 * 标签下面跟着 ViewPager 滑动的横条，宽度是一个标签宽。
 */
public class Indicator extends View {
    /** 账单页的标签数 */
    private static final int TABS = 2;
    private final Paint paint = new Paint();
    private float position;

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.lift));
    }

    /** 移到第 position 页再往后 positionOffset（0~1）页的地方 */
    public void scroll(int position, float positionOffset) {
        this.position = position + positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a width of 720 gives 360 per tab, so position 0.5 draws from 180 to 540,
        // halfway between the tabs.
        float width = getWidth() / (float) TABS;
        canvas.drawRect(position * width, 0, (position + 1) * width, getHeight(), paint);
    }
}
