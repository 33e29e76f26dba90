/*
 * TextView that can draw a straight line across its full width at half its measured height, on top
 * of the normal text.
 */
package com.peldania.peldania.main.ui.widget.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrikeThroughText extends TextView {
    Paint strikethroughPaint;
    boolean hasStrike = false;
    /**
     * Stroke width in pixels, applied to the paint in init.
     */
    int width = 4;
    String color = "#ec2460";

    public StrikeThroughText(Context context) {
        super(context);
        init();
    }

    public StrikeThroughText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StrikeThroughText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        strikethroughPaint = new Paint();
        strikethroughPaint.setColor(Color.parseColor(color));
        strikethroughPaint.setStrokeWidth(width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw so the line lies over the text.
        if (hasStrike) {
            drawStrikeThroughPaint(canvas);
        }

    }

    public void drawStrikeThroughPaint(Canvas canvas) {
        canvas.drawLine(0, getMeasuredHeight() / 2, getMeasuredWidth(), getMeasuredHeight() / 2, strikethroughPaint);
    }

    public void setHasStrike(boolean hasStrike) {
        // The new value takes effect on the next draw; this setter does not request a redraw
        // itself.
        this.hasStrike = hasStrike;
    }


}
