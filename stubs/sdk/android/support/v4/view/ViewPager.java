// Stand-in for support-v4's android.support.v4.view.ViewPager (the served support jar, r7, lacks
// addOnPageChangeListener). Called members only: setAdapter, setCurrentItem(int), getCurrentItem,
// addOnPageChangeListener with OnPageChangeListener. Shows the adapter's current page, swipes by touch,
// and keeps only the current page and its two neighbours instantiated (counts may be Integer.MAX_VALUE).
package android.support.v4.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static final int IDLE = 0, DRAGGING = 1, SETTLING = 2;

    /** 已生成的页：位置和 instantiateItem 返回的对象 */
    private static class Item {
        int position;
        Object object;
    }

    private PagerAdapter adapter;
    private int curItem;
    private final List<Item> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private int state = IDLE;
    private ValueAnimator settle;
    private VelocityTracker velocity;
    private float downX, downY, lastX;
    private boolean dragging;
    private final int touchSlop, minFling;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void setAdapter(PagerAdapter newAdapter) {
        stopSettle();
        if (adapter != null) {
            for (Item it : items) {
                adapter.destroyItem(this, it.position, it.object);
            }
        }
        items.clear();
        removeAllViews();
        setState(IDLE);
        adapter = newAdapter;
        int count = adapter == null ? 0 : adapter.getCount();
        // Unlike the support-library ViewPager, which resets to page 0 when an old adapter is
        // replaced, this stub keeps the current page, clamped to the new count.
        curItem = Math.max(0, Math.min(curItem, count - 1));
        scrollTo(0, 0);
        populate();
        requestLayout();
    }

    public int getCurrentItem() {
        return curItem;
    }

    /** 切到 item 页：相邻页平滑滚动，远处的页直接跳过去 */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        stopSettle();
        int width = getWidth();
        // Selecting the page already shown animates any leftover offset back to 0 here, while the
        // library class returns without doing anything.
        if (item == curItem) {
            settleTo(0);
            return;
        }
        int from = getScrollX() + (curItem - item) * width;
        select(item);
        // Only a move of at most one page width is animated. The library class smooth-scrolls over
        // any distance once laid out, while this stub jumps straight there and reports one
        // onPageScrolled.
        if (width > 0 && Math.abs(from) <= width) {
            scrollTo(from, 0);
            settleTo(0);
        } else {
            scrollTo(0, 0);
            setState(IDLE);
            dispatchScrolled();
        }
    }

    /** 换当前页：生成新窗口的页，通知 onPageSelected */
    private void select(int item) {
        curItem = item;
        populate();
        requestLayout();
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageSelected(item);
        }
    }

    /** 只保留 curItem-1..curItem+1：先销毁窗口外的页，再生成缺的页 */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int first = Math.max(0, curItem - 1);
        int last = Math.min(adapter.getCount() - 1, curItem + 1);
        for (Iterator<Item> i = items.iterator(); i.hasNext(); ) {
            Item it = i.next();
            if (it.position < first || it.position > last) {
                adapter.destroyItem(this, it.position, it.object);
                i.remove();
            }
        }
        for (int p = first; p <= last; p++) {
            if (findItem(p) == null) {
                Item it = new Item();
                it.position = p;
                it.object = adapter.instantiateItem(this, p);
                items.add(it);
            }
        }
    }

    private Item findItem(int position) {
        for (Item it : items) {
            if (it.position == position) {
                return it;
            }
        }
        return null;
    }

    private Item itemOf(View child) {
        for (Item it : items) {
            if (adapter.isViewFromObject(child, it.object)) {
                return it;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(0, widthMeasureSpec);
        int h = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w, h);
        int cw = MeasureSpec.makeMeasureSpec(w - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int ch = MeasureSpec.makeMeasureSpec(h - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cw, ch);
        }
    }

    /** 每页按它与当前页的距离排开，滚动量 scrollX 只是相对当前页的偏移 */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Item it = itemOf(child);
            if (it != null) {
                // Pages sit relative to the current one, so getScrollX here is only the offset
                // from the current page, not position times width as in the library class.
                int left = (it.position - curItem) * width + getPaddingLeft();
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        stopSettle();
        scrollTo(0, 0);
        setState(IDLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (stopSettle()) {
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    lastX = ev.getX();
                    startDrag();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                if (stopSettle()) {
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    dragBy(lastX - ev.getX());
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocity.computeCurrentVelocity(1000);
                    release(velocity.getXVelocity());
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settleTo(0);
                }
                endTouch();
                break;
            default:
                break;
        }
        return true;
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setState(DRAGGING);
    }

    private void endTouch() {
        dragging = false;
        if (velocity != null) {
            velocity.recycle();
            velocity = null;
        }
    }

    /** 拖动：最多拖到相邻页，第一页和最后一页不能再往外拖 */
    private void dragBy(float dx) {
        int width = getWidth();
        float x = getScrollX() + dx;
        float min = curItem > 0 ? -width : 0;
        float max = curItem < adapter.getCount() - 1 ? width : 0;
        scrollTo((int) Math.max(min, Math.min(max, x)), 0);
        dispatchScrolled();
    }

    /** 松手：拖过三分之一页或快速滑动就翻到相邻页 */
    private void release(float vx) {
        int width = getWidth();
        int x = getScrollX();
        int target = curItem;
        if (x > width / 3 || (x > 0 && vx < -minFling)) {
            target = curItem + 1;
        } else if (x < -width / 3 || (x < 0 && vx > minFling)) {
            target = curItem - 1;
        }
        if (target != curItem) {
            int from = x + (curItem - target) * width;
            select(target);
            scrollTo(from, 0);
        }
        settleTo(0);
    }

    /** 从当前 scrollX 动画滚到 to，结束后回到 IDLE */
    private void settleTo(int to) {
        int from = getScrollX();
        if (from == to) {
            setState(IDLE);
            return;
        }
        setState(SETTLING);
        settle = ValueAnimator.ofInt(from, to);
        // Uses a fixed 250 ms, where the library class derives the duration from distance and
        // velocity.
        settle.setDuration(250);
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
                dispatchScrolled();
            }
        });
        settle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (settle == animation) {
                    settle = null;
                    setState(IDLE);
                }
            }
        });
        settle.start();
    }

    /** 停下正在进行的滚动动画，返回是否有动画被停下 */
    private boolean stopSettle() {
        if (settle == null) {
            return false;
        }
        ValueAnimator a = settle;
        settle = null;
        a.cancel();
        return true;
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                l.onPageScrollStateChanged(newState);
            }
        }
    }

    private void dispatchScrolled() {
        int width = getWidth();
        int x = getScrollX();
        int position = x >= 0 ? curItem : curItem - 1;
        float offset = width == 0 ? 0 : (x >= 0 ? x : x + width) / (float) width;
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageScrolled(position, offset, (int) (offset * width));
        }
    }
}
