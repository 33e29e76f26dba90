/*
 * Implements pull-to-refresh as a three-state machine driven by touch: onInterceptTouchEvent takes
 * the gesture from the content once a downward drag passes the touch slop at the top, onTouchEvent
 * moves the whole layout with scrollTo, and a Scroller animates it back. The header sits above the
 * content through a negative top margin, so scrolling to a negative y reveals it. The refresh time
 * is saved in shared preferences per listener id and shown when the next pull begins.
 */
package com.peldania.peldania.main.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.peldania.peldania.R;
import com.peldania.peldania.widget.library.internal.LoadingLayout;

/**
 * 下拉刷新的竖直 LinearLayout：布局里写在它里面的 View（如 ListView）滚到顶后再往下拉，
 * 露出头部；拉过头部高度松手就在后台线程里调 onRefresh，调用方做完后调 finishRefreshing
 * （哪个线程都行）收起头部。setOnRefreshListener 的 id 区分各页面各自的“上次更新时间”。
 */
public class RefreshableView extends LinearLayout {
    private static final String UPDATED_AT = "updated_at";
    /**
     * IDLE goes to PULLING when a drag starts, PULLING goes to REFRESHING on release past the
     * header or back to IDLE otherwise, and finishRefreshing returns REFRESHING to IDLE.
     */
    private static final int IDLE = 0, PULLING = 1, REFRESHING = 2;

    private final LoadingLayout header;
    private final int headerHeight;
    private final int touchSlop;
    private final Scroller scroller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SharedPreferences preferences;
    private PullToRefreshListener listener;
    private int id;
    private int state = IDLE;
    private float downY;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        preferences = context.getSharedPreferences("refreshable_view", Context.MODE_PRIVATE);
        // Header height is 60dp, so at density 3 it is 180px.
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context, true);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // The negative top margin places the header just above the visible area; it is child 0,
        // which canPull skips.
        lp.topMargin = -headerHeight;
        addView(header, 0, lp);
    }

    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        this.listener = listener;
        this.id = id;
    }

    /** 刷新完成，记下时间并收起头部；可在后台线程调用 */
    public void finishRefreshing() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                state = IDLE;
                // The key is "updated_at" plus the listener id, so each page keeps its own time.
                preferences.edit().putLong(UPDATED_AT + id, System.currentTimeMillis()).commit();
                header.reset();
                smoothScrollTo(0);
            }
        });
    }

    /** 内容都已滚到顶才能下拉 */
    private boolean canPull() {
        // Starts at 1 to skip the header; any visible child that can still scroll up blocks the
        // pull.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, or with no listener, touches go to the children unchanged.
        if (state == REFRESHING || listener == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true once pulling starts takes the rest of the gesture away from the
                // child, so later moves arrive in onTouchEvent.
                return startPull(ev.getY() - downY);
        }
        return false;
    }

    private boolean startPull(float dy) {
        if (state == IDLE && dy > touchSlop && canPull()) {
            state = PULLING;
            long updatedAt = preferences.getLong(UPDATED_AT + id, -1);
            // -1 means no refresh is recorded for this id yet, and the label is set to null.
            header.setLastUpdatedLabel(updatedAt < 0 ? null
                    : getContext().getString(R.string.ptr_last_updated, DateUtils.getRelativeTimeSpanString(updatedAt)));
        }
        return state == PULLING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == REFRESHING || listener == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startPull(ev.getY() - downY)) {
                    // The header follows at half the finger distance: with a 180px header, a 400px
                    // drag gives a pull of 200 and shows release-to-refresh, while a 300px drag
                    // gives 150 and stays at pull-to-refresh.
                    int pull = (int) Math.max(0, (ev.getY() - downY) / 2);
                    if (pull >= headerHeight) {
                        header.releaseToRefresh();
                    } else {
                        header.pullToRefresh();
                    }
                    scrollTo(0, -pull);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // getScrollY holds -pull, so this checks that the last drawn pull reached the
                // header height; anything short of it snaps back to 0.
                if (state == PULLING && -getScrollY() >= headerHeight) {
                    state = REFRESHING;
                    header.refreshing();
                    smoothScrollTo(-headerHeight);
                    // onRefresh runs on a new background thread; the listener must call
                    // finishRefreshing, or the view stays REFRESHING and ignores touches.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRefresh();
                        }
                    }).start();
                } else {
                    state = IDLE;
                    smoothScrollTo(0);
                }
                break;
        }
        // Consuming every event keeps the gesture's later MOVE and UP events coming here.
        return true;
    }

    private void smoothScrollTo(int y) {
        // Stops any running animation first, so the new target replaces it; computeScroll steps
        // the 250ms scroll.
        scroller.forceFinished(true);
        scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Called while drawing; each step scrolls and invalidates again until the Scroller
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    public interface PullToRefreshListener {
        void onRefresh();
    }
}
