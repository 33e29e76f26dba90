/*
 * The chosen index and a pixel offset are the only scroll state. Touch moves change the offset and
 * shift the index whenever it passes half a row, onDraw places each row from both values, and a
 * self-reposting settle runnable shrinks the offset to zero before firing onSelect. The reported
 * field makes onSelect fire only when the settled index differs from the last one reported.
 */
package com.peldania.peldania.money;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直的文字选择器：选中项在中间，字最大最深，越往上下越小越淡；手指上下拖动换选中项，
 * 松手后对正并回调 onSelect。setData 默认选中中间那一项。
 */
public class PickerView extends View {
    /** 同时看得见的行数 */
    private static final int ROWS = 5;
    /**
     * Delay in milliseconds between settle steps.
     */
    private static final int FRAME = 16;

    private List<String> data = new ArrayList<String>();
    private int selected;
    /** 上次回调出去（或 setData 选定）的那一项 */
    private int reported;
    /** 选中项离中间行的偏移（像素，向下为正） */
    private float offset;
    private float lastY;
    private onSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            // The offset shrinks by 40% per step: 15px becomes 9, 5.4, 3.24, 1.94, 1.17, 0.70 and
            // snaps to 0 on the seventh run, about 100ms after release.
            offset *= 0.6f;
            if (Math.abs(offset) < 1) {
                offset = 0;
                if (selected != reported) {
                    reported = selected;
                    if (listener != null) {
                        listener.onSelect(data.get(selected));
                    }
                }
            } else {
                postDelayed(this, FRAME);
            }
            invalidate();
        }
    };

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFF333333);
    }

    public void setData(List<String> datas) {
        data = datas;
        // The middle index is size/2, so 5 items give 2, 4 give 2 and an empty list gives 0; the
        // given list itself is kept, and no onSelect fires.
        selected = reported = datas.size() / 2;
        offset = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default height is five 40dp rows; resolveSize gives way to an exact or smaller limit
        // from the parent.
        int rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(rowHeight * ROWS, heightMeasureSpec));
    }

    private float rowHeight() {
        // Rows are sized from the actual height, not from the 40dp used when measuring.
        return getHeight() / (float) ROWS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float middle = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            // With height 200 and row 40, a row two places off sits 80px from the middle, so f is
            // 0.2, the text size is 18.4 and the alpha is 99; rows half the height away or more
            // get f 0 and are skipped.
            float y = middle + (i - selected) * row + offset;
            // 离中间越远 f 越小
            float f = Math.max(0, 1 - Math.abs(y - middle) / middle);
            if (f == 0) {
                continue;
            }
            paint.setTextSize(row * (0.4f + 0.3f * f));
            paint.setAlpha((int) (60 + 195 * f));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(data.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            // With no data, touches are not handled, so settle never reads from an empty list.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(settle);
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float row = rowHeight();
                offset += event.getY() - lastY;
                lastY = event.getY();
                // With 40px rows, a 25px downward drag passes the 20px threshold, selects the
                // previous item and leaves the offset at -15.
                while (offset > row / 2 && selected > 0) {
                    selected--;
                    offset -= row;
                }
                while (offset < -row / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += row;
                }
                // At either end the offset cannot be dragged past the edge item.
                if ((selected == 0 && offset > 0) || (selected == data.size() - 1 && offset < 0)) {
                    offset = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settling starts on release; the next touch-down cancels it through
                // removeCallbacks.
                post(settle);
                break;
        }
        return true;
    }

    public interface onSelectListener {
        void onSelect(String text);
    }
}
