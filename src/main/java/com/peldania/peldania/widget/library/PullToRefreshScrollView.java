/*
 * Supplies a plain ScrollView as the content view; pulling works only from the top unless
 * setMode(Mode.BOTH) is called, because the base class starts in PULL_FROM_START.
 */
package com.peldania.peldania.widget.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 能下拉刷新的 ScrollView；布局里写在它里面的那一个子 View 就是滚动的内容。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ScrollView(context);
    }
}
