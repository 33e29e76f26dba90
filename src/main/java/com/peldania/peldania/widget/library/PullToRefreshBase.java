/*
 * Wraps a content view in a vertical LinearLayout between a header and a footer that negative
 * margins push out of sight, and turns vertical drags into scrolling of the whole layout. Touches
 * go through onInterceptTouchEvent and startPull into onTouchEvent, which scrolls by half the
 * finger travel, switches the header or footer label, and on a release past the loading height
 * enters REFRESHING and calls the listener. While in REFRESHING every touch is ignored until
 * onRefreshComplete returns the state to IDLE and a Scroller animates back to 0.
 */
package com.peldania.peldania.widget.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.peldania.peldania.widget.library.internal.LoadingLayout;

/**
 * 下拉刷新 / 上拉加载的外壳：上面是头部，中间是能刷新的 View（子类给出），下面是尾部。
 * 头尾平时藏在可见区外，拉动时整体滚动露出来，拉过头部高度松手就开始刷新并回调监听，
 * 调用方取完数据后调 onRefreshComplete 收起。布局里写在它里面的子 View 放进可刷新的 View。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** 只能下拉刷新 */
        PULL_FROM_START,
        /** 两头都能拉 */
        BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * IDLE waits for a drag, PULLING_START and PULLING_END follow the finger at the top or the
     * bottom, and REFRESHING holds the header or footer open.
     */
    private static final int IDLE = 0, PULLING_START = 1, PULLING_END = 2, REFRESHING = 3;

    protected T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int loadingHeight;
    private final int touchSlop;
    private final Scroller scroller;
    private Mode mode = Mode.PULL_FROM_START;
    private int state = IDLE;
    private float initialY;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        // 60 dp in pixels, so 120 px at density 2; this is both the header and footer height and
        // the pull needed to refresh.
        loadingHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context, true);
        footer = new LoadingLayout(context, false);
        // This call runs inside the base constructor, so a subclass's createRefreshableView runs
        // before that subclass's own fields are initialised.
        refreshableView = createRefreshableView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight);
        lp.topMargin = -loadingHeight;
        // super.addView bypasses the override below, which would otherwise put the header inside
        // the content view.
        super.addView(header, -1, lp);
        // Height 0 with weight 1 lets the content fill all the space between header and footer.
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight);
        lp.bottomMargin = -loadingHeight;
        super.addView(footer, -1, lp);
    }

    protected abstract T createRefreshableView(Context context);

    /** 布局里写的子 View 都放进可刷新的 View */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Setting either kind of listener clears the other, so only the one set last is called.
     */
    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public boolean isRefreshing() {
        return state == REFRESHING;
    }

    /** 刷新完成：收起头部或尾部 */
    public void onRefreshComplete() {
        // Outside REFRESHING a call does nothing.
        if (state == REFRESHING) {
            state = IDLE;
            header.reset();
            footer.reset();
            smoothScrollTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state == REFRESHING || !isEnabled()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once startPull reports a pull, returning true takes the rest of the gesture away
                // from the content view.
                return startPull(ev.getY() - initialY);
        }
        return false;
    }

    /** 拉过 touchSlop 且内容已在顶（底）时开始拉头部（尾部） */
    private boolean startPull(float dy) {
        // The state only leaves IDLE here; once it is pulling it stays that way until the finger
        // lifts, whatever dy does.
        if (state == IDLE) {
            // canScrollVertically(-1) is false when the content already sits at its top; pulling
            // up needs Mode.BOTH and content already at its bottom.
            if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
                state = PULLING_START;
            } else if (dy < -touchSlop && mode == Mode.BOTH && !refreshableView.canScrollVertically(1)) {
                state = PULLING_END;
            }
        }
        return state == PULLING_START || state == PULLING_END;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == REFRESHING || !isEnabled()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startPull(ev.getY() - initialY)) {
                    // Half the finger travel in the pull direction, clamped at 0: dragging down
                    // 300 px gives a pull of 150, and moving back above the start point gives 0
                    // rather than a negative scroll.
                    int pull = (int) Math.max(0, (ev.getY() - initialY) / 2 * (state == PULLING_START ? 1 : -1));
                    LoadingLayout layout = state == PULLING_START ? header : footer;
                    if (pull >= loadingHeight) {
                        layout.releaseToRefresh();
                    } else {
                        layout.pullToRefresh();
                    }
                    // A negative scroll reveals the header above and a positive one the footer
                    // below.
                    scrollTo(0, state == PULLING_START ? -pull : pull);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Tests the actual scroll, so with loadingHeight 120 a pull of 150 starts a
                // refresh and a pull of 100 springs back to 0.
                if (Math.abs(getScrollY()) >= loadingHeight && state != IDLE) {
                    boolean start = state == PULLING_START;
                    state = REFRESHING;
                    (start ? header : footer).refreshing();
                    smoothScrollTo(start ? -loadingHeight : loadingHeight);
                    // OnRefreshListener is called for both directions and OnRefreshListener2 only
                    // for the one that matches the pull. If the listener calls onRefreshComplete
                    // at once, the state returns to IDLE and the scroll back to 0 replaces this
                    // one.
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    } else if (onRefreshListener2 != null && start) {
                        onRefreshListener2.onPullDownToRefresh(this);
                    } else if (onRefreshListener2 != null) {
                        onRefreshListener2.onPullUpToRefresh(this);
                    }
                } else {
                    state = IDLE;
                    smoothScrollTo(0);
                }
                return true;
        }
        return true;
    }

    private void smoothScrollTo(int y) {
        // forceFinished stops any running animation so the new one starts from the current scroll
        // position.
        scroller.forceFinished(true);
        scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // On each frame the view moves to the Scroller's position and asks for another draw until
        // the 250 ms animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }
}
