/*
 * Vertical picker that draws adapter item views and moves them by touch. Dragging calls doScroll
 * with pixel deltas. On release, a Scroller either flings or, through justify, eases the leftover
 * offset back to zero; the posted scrollStep runnable drives both by feeding scroller deltas into
 * doScroll each frame. The scrolling and touching flags give listeners one start once a drag
 * passes the slop, and one finish only after the finger is up and the row is aligned.
 */
package com.peldania.peldania.credit.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.peldania.peldania.credit.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：画出当前项上下各 visibleItems/2 项，手指拖动或甩动改变当前项。
 * 拖动时通知 OnWheelScrollListener（开始/停稳）；代码里 setCurrentItem 不会通知滚动监听。
 */
public class WheelView2 extends View {
    private static final int FRAME = 16;

    private WheelViewAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    /** 当前项相对中间行的偏移（像素，向下为正） */
    private int offset;
    private boolean scrolling;
    private boolean touching;
    private boolean moved;
    private float lastY;
    private float downY;
    /**
     * Holds the scroller Y from the previous step. It is reset to 0 before each startScroll or
     * fling, so each step passes only the change.
     */
    private int lastScrollerY;
    private View itemView;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFling;
    private final Paint linePaint = new Paint();

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    /**
     * One animation step: apply the Y change and stop the scroller at an end, then re-post until
     * done and align. Because justify re-posts this runnable, finish comes only once the offset is
     * zero.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                if (!doScroll(y - lastScrollerY)) {
                    scroller.forceFinished(true);
                }
                lastScrollerY = y;
            }
            if (!scroller.isFinished()) {
                postDelayed(this, FRAME);
            } else if (!justify()) {
                finishScrolling();
            }
        }
    };

    public WheelView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFling = config.getScaledMinimumFlingVelocity();
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        adapter = viewAdapter;
        itemView = null;
        offset = 0;
        // Clamps the old index into the new range. With an empty adapter, min gives -1 and max
        // lifts it to 0.
        currentItem = Math.max(0, Math.min(currentItem, getCount() - 1));
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 代码里设置当前项：不通知滚动监听 */
    public void setCurrentItem(int index) {
        if (getCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, getCount() - 1));
        offset = 0;
        currentItem = index;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        // Splits the height evenly among the visible rows. The floor of 1 keeps doScroll from
        // dividing by zero before layout.
        return Math.max(1, getHeight() / visibleItems);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Row height is 40dp, or item 0's natural height if that is taller. The wanted height is
        // the row height times visibleItems, limited by the parent's spec.
        int itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        if (getCount() > 0) {
            View v = adapter.getItem(0, null, null);
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = Math.max(itemHeight, v.getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getItemHeight();
        int center = (getHeight() - h) / 2;
        canvas.drawLine(0, center, getWidth(), center, linePaint);
        canvas.drawLine(0, center + h, getWidth(), center + h, linePaint);
        // One extra row is drawn on each side so partly visible rows show while offset is
        // non-zero. With 5 visible items, indexes current-3 to current+3 are tried.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= getCount()) {
                continue;
            }
            // A single view serves every row: it is rebound, measured and laid out to the row
            // size, then drawn at its own translation.
            itemView = adapter.getItem(i, itemView, null);
            itemView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            itemView.layout(0, 0, getWidth(), h);
            canvas.save();
            canvas.translate(0, center + (i - currentItem) * h + offset);
            itemView.draw(canvas);
            canvas.restore();
        }
    }

    /** 滚动 delta 像素，越过半行就换当前项；到头时返回 false */
    private boolean doScroll(int delta) {
        int h = getItemHeight();
        offset += delta;
        // Rounding moves the current item once the offset passes half a row. Example: h 40,
        // current 3, offset 0 and delta 25 give offset 25 and pos 2, then offset 25-40 = -15 and
        // current 2.
        int pos = currentItem - Math.round(offset / (float) h);
        boolean inside = true;
        if (pos < 0) {
            pos = 0;
            inside = false;
        } else if (pos >= getCount()) {
            pos = getCount() - 1;
            inside = false;
        }
        offset -= (currentItem - pos) * h;
        currentItem = pos;
        // At either end, or when pushing past the first or last item, the offset is zeroed and
        // false is returned so that a fling stops.
        if (!inside || (pos == 0 && offset > 0) || (pos == getCount() - 1 && offset < 0)) {
            offset = 0;
            inside = false;
        }
        invalidate();
        return inside;
    }

    /** 停下时把当前项对正中间行；已经对正返回 false */
    private boolean justify() {
        if (offset == 0) {
            return false;
        }
        lastScrollerY = 0;
        // Animates Y from 0 to -offset over 200 ms. scrollStep passes the deltas to doScroll,
        // which brings offset back to zero.
        scroller.startScroll(0, 0, 0, -offset, 200);
        postDelayed(scrollStep, FRAME);
        return true;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        // Skipped while a finger is down, so only a release or a finished animation ends the
        // scroll.
        if (scrolling && !touching) {
            scrolling = false;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                moved = false;
                downY = lastY = event.getY();
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop is ignored. The first move past it starts
                // scrolling, and that move's delta includes the slop distance because lastY still
                // equals downY.
                if (!moved && Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                    startScrolling();
                }
                if (moved) {
                    doScroll((int) (event.getY() - lastY));
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // touching is cleared first so that finishScrolling below can report the end.
                touching = false;
                // Velocity is in pixels per second. A fling follows only a real drag faster than
                // the system minimum; otherwise the wheel aligns, or finishes if already aligned.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (moved && Math.abs(velocity) > minFling) {
                    lastScrollerY = 0;
                    scroller.fling(0, 0, 0, velocity, 0, 0, -100000, 100000);
                    postDelayed(scrollStep, FRAME);
                } else if (!justify()) {
                    finishScrolling();
                }
                break;
        }
        return true;
    }
}
