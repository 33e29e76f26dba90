/*
 * Draws a 240-degree arc slider on top of a ProgressBar: a grey background arc, a coloured arc
 * from the start up to currentDegree, and a bitmap thumb at its end. Touches that land on the ring
 * move the thumb and are reported through OnProgressCircleCallBack as scroll, state and final slot
 * values. setProgress jumps the thumb to a slot, while setProgressBySmooth animates it from a
 * worker thread. The angle is kept in currentDegree as an offset from ArcStart. onSizeChanged must
 * run before drawing or touch handling, because it builds rectF, point, the touch band and the
 * thumb bitmap.
 */
package com.peldania.peldania.main.ui.widget.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import com.peldania.peldania.R;
import com.peldania.peldania.my.utils.Utils;

import org.xutils.common.util.DensityUtil;

/**
 * 自定义带动画效果的圆弧控件（使用的是系统的progressBar）
 */
public class ProgressCircle2 extends ProgressBar {
    /**
     * State codes passed to onStateChange.
     */
    public static final int STATE_START = 0x04;// 按下圆弧时按钮开始滚动
    public static final int STATE_SCROLLING = 0x05;// 手指在圆弧上滑动时
    public static final int STATE_STOP = 0x06;// 滑动停止时通知
    public static final int STATE_SLOP_OVER = 0x07;// 超出滑动范围时通知

    /**
     * One paint is shared by both arcs and the thumb; onDrawByDegree sets its colour before each
     * arc.
     */
    private Paint paint;
    private int arcWidth = 10;// 圆弧的宽度
    private int mInactiveColor = Color.parseColor("#c6c6c6");
    private RectF rectF;// 画圆所在的矩形区域
    /**
     * Canvas angles grow clockwise because the y axis points down, so 150 is lower left and the
     * 240-degree sweep ends at 30, lower right, leaving a 120-degree gap at the bottom.
     */
    private int ArcStart = 150;// 圆弧起始角度//x轴正半轴顺时针为0--》360
    private int ArcLen = 240;// 圆弧扫过角度
    private Bitmap progressMarkPressed;

    private String TAG = getClass().getSimpleName();
    /**
     * Squared outer and inner radii of the touch band, set in onSizeChanged, so isOnTheRange can
     * compare squared distances without taking a root.
     */
    private double maxRangeX2;
    private double minRangeX2;
    /**
     * Arc centre in pixels, truncated to int, used as the origin by xyToDegree.
     */
    private Point point;
    /**
     * Volatile so the UI thread sees each value written by the slide thread.
     */
    private volatile float currentDegree = 0f;

    public ProgressCircle2(Context context) {
        this(context, null);
    }

    public ProgressCircle2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressCircle2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor ends here, so the paint is set up once per instance.
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is arcWidth in dp converted to pixels; onSizeChanged reuses arcWidth
        // for the touch band.
        paint.setStrokeWidth(DensityUtil.dip2px(arcWidth));
        // Round caps end each arc in a semicircle, so even a tiny sweep shows as a dot.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }


    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        // Width is always taken as offered, but height only under EXACTLY; otherwise it copies the
        // width, so a 600 px wide wrap_content view measures 600 x 600.
        width = widthSize;
        height = heightSize;
        // 高度未确定时与宽度相同
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            height = widthSize;

        }
        setMeasuredDimension(width, height);

    }

    //尺寸确定后计算圆弧区域、触摸范围并加载滑块图片
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The arc square is inset by a sixth of the width on every side and built from w alone,
        // whatever h is; w / 6 is integer division. With w = 600 it spans 100..500 on both axes,
        // with radius 200 and centre (300, 300).
        rectF = new RectF(w / 6, w / 6, w - w / 6,
                w - w / 6);
        point = new Point((int) rectF.centerX(), (int) rectF.centerY());

        //以下只是为了判定触摸点在不在圆弧范围内进行的计算
        maxRangeX2 = Math.pow(rectF.width() / 2 + DensityUtil.dip2px(arcWidth * 3), 2);
        Utils.printLogi(TAG, "maxRangeX2-->" + maxRangeX2);
        // The band reaches three arc widths (30 dp) inside and outside the radius; with radius 200
        // and 30 dp at 90 px, touches 110 to 290 px from the centre count.
        minRangeX2 = Math.pow(rectF.width() / 2 - DensityUtil.dip2px(arcWidth * 3), 2);
        Utils.printLogi(TAG, "minRangeX2-->" + minRangeX2);

        // Decoded on each size change; onDrawByDegree reads its size to centre the thumb.
        progressMarkPressed = BitmapFactory.decodeResource(getContext().getResources(),
                R.mipmap.ic_button_blue_2x);


    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Draws whatever currentDegree holds at this moment, which may be partway through a slide.
        onDrawByDegree(canvas, getCurrentDegree());
    }


    /**
     * Degrees measured along the arc from ArcStart, 0 to ArcLen; written by the touch handler on
     * the UI thread and by SmoothSlide on its own thread.
     */
    private float getCurrentDegree() {
        return currentDegree;
    }

    private void setCurrentDegree(float currentDegree) {
        this.currentDegree = currentDegree;
    }

    //滑块回到圆弧中点并通知状态：6
    public void setProgressInit() {
        // ArcLen / 2 is integer division giving 120, the top of the circle; the callbacks fire on
        // the calling thread right after the redraw is posted.
        setCurrentDegree(ArcLen / 2);
        postInvalidate();
        if (callBack != null) {
            callBack.onStateChange(STATE_STOP);
            callBack.onSelected(degreeToPosition(ArcLen / 2));
        }
    }


    private void onDrawByDegree(Canvas canvas, float fDegree) {

        // Values above ArcLen are clamped so the coloured arc never runs past the background arc;
        // negative values are not clamped.
        if (fDegree > ArcLen) {
            fDegree = ArcLen;
        }

        // A zero sweep becomes 0.1 degree so the round-capped progress arc still draws a dot at
        // the start.
        if (fDegree == 0) {
            fDegree = 0.1f;
        }
        //背景滑动条
        paint.setColor(mInactiveColor);
        canvas.drawArc(rectF, ArcStart, ArcLen, false, paint);
        //进度滑动条
        paint.setColor(getResources().getColor(R.color.btn_nor_color));
        canvas.drawArc(rectF, ArcStart, fDegree, false, paint);
        //绘制滑块

        float x = (float) (rectF.centerX() + rectF.width() / 2
                * Math.cos((ArcStart + fDegree) * Math.PI / 180));
        // The thumb centre is the point on the circle at canvas angle ArcStart + fDegree. With
        // fDegree 120 the angle is 270, where cos is 0 and sin is -1, giving (centreX, centreY -
        // radius), the top.
        float y = (float) (rectF.centerY() + rectF.width() / 2
                * Math.sin((ArcStart + fDegree) * Math.PI / 180));
        //drawBitmap()的xy是图片左上角，故偏移半个图片大小使滑块中心落在圆弧上
        x -= (progressMarkPressed.getWidth() / 2);
        y -= (progressMarkPressed.getHeight() / 2);
        canvas.drawBitmap(progressMarkPressed, x, y, paint);

    }

    //    ------------------------------------------------------------------------------------------
    public interface OnProgressCircleCallBack {

        /**
         * Called on touch down and on each move on the arc, with the slot and the offset degree.
         */
        void onScroll(int position, float fDegree);

        /**
         * Receives the final slot on touch up, on setProgressInit, or when a smooth slide begins;
         * it can be -1 when no slot matches.
         */
        void onSelected(int position);

        /**
         * Receives one of the STATE_ codes.
         */
        void onStateChange(int state);
    }

    /**
     * 根据进度修改滑块位置
     *
     * @param progress
     */
    @Override
    public synchronized void setProgress(int progress) {
        // ProgressBar stores the value first, then the thumb moves to the slot centre from
        // positionToDegree; postInvalidate lets this run from any thread.
        super.setProgress(progress);
        setCurrentDegree(positionToDegree(progress));//角度
        postInvalidate();
    }

    /**
     * Latest animation thread; a new smooth call or a touch down stops it.
     */
    private SmoothSlide smoothSlide;


    /**
     * 平滑移动到指定进度
     */
    public void setProgressBySmooth(int progress) {

        if (smoothSlide != null) {
            smoothSlide.threadStop();
        }

        // Integer division gives the slot start, not the centre that setProgress uses: with max 10
        // and progress 3 it gives 240 * 3 / 10 = 72. getMax() must not be 0.
        float fDegree0 = (ArcLen * progress) / getMax();
        setProgressBySmooth(fDegree0);

    }

    /**
     * Reports the target slot at once, before the thumb moves, then starts a fresh SmoothSlide;
     * ProgressBar's own progress value is not changed on this path.
     */
    private void setProgressBySmooth(float fDegree0) {

        if (callBack != null) {
            callBack.onSelected(degreeToPosition(fDegree0));//返回位置
        }


        smoothSlide = new SmoothSlide();
        smoothSlide.setDegree(fDegree0);
        smoothSlide.start();


    }

    /**
     * Worker thread that walks currentDegree toward the target, one degree per step.
     */
    private class SmoothSlide extends Thread {
        private float degree;

        public void setDegree(float degree) {
            this.degree = degree;
        }

        volatile boolean threadStop = false;

        public void threadStop() {
            threadStop = true;
        }

        @Override
        public void run() {
            super.run();
            // Starts from the current thumb position, so a slide picks up wherever the thumb was
            // left.
            float cDegree = getCurrentDegree();
            float speed = 1.0f;
            // Ends when the target is reached or threadStop is set; because threadStop is
            // volatile, a stop from the UI thread is seen at the next check.
            while (cDegree != degree && threadStop == false) {
                if (cDegree < degree) {
                    cDegree += speed;
                    // Clamps so the last step lands exactly on the target instead of overshooting
                    // it.
                    if (cDegree > degree) {
                        cDegree = degree;
                    }
                } else if (cDegree > degree) {
                    cDegree -= speed;
                    if (cDegree < degree) {
                        cDegree = degree;
                    }
                } else {
                    cDegree = degree;
                }

                setCurrentDegree(cDegree);
                postInvalidate();


                try {
                    // About 4 ms per degree, so sliding from 84 to 120 takes 36 steps, roughly 150
                    // ms plus scheduling.
                    sleep(4);//移动速度
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop carries on until it is stopped or
                    // done.
                    e.printStackTrace();
                }

            }

        }

    }

    //    ------------------------------------MotionEvent-------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // A touch down stops any running slide so the finger takes over.
                if (smoothSlide != null) {
                    smoothSlide.threadStop();
                }

                // Both the angle and the distance must fit, so a touch in the bottom gap or far
                // from the ring fails.
                if (isOnTheAngle(event.getX(), event.getY()) && isOnTheRange(event.getX(), event.getY())) {
                    Utils.printLogi(TAG, "点落在圆弧上");
                    float fDegree1 = degreeOffset(xyToDegree(event.getX(), event.getY()));
                    setCurrentDegree(fDegree1);
                    postInvalidate();
                    // Remembered so that touch up can report the last on-arc position even if the
                    // finger ends off the arc.
                    lastMovedegree = fDegree1;
                    if (callBack != null) {
                        callBack.onStateChange(STATE_START);//按钮开始滚动
                        callBack.onScroll(degreeToPosition(fDegree1), fDegree1);//传参为位置和角度
                    }
                    return true;
                } else {
                    Utils.printLogi(TAG, "未点落在圆弧上");
                    if (callBack != null) {
                        callBack.onStateChange(STATE_SLOP_OVER);
                    }
                    // Returning false on a down means this view gets no further events of the
                    // gesture.
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                Utils.printLogi(TAG, "ACTION_MOVE");
                float f_X2 = event.getX();
                float f_Y2 = event.getY();

                if (isOnTheAngle(f_X2, f_Y2) && isOnTheRange(f_X2, f_Y2)) {
                    Utils.printLogi(TAG, "点落在圆弧上");
                    float fDegree2 = degreeOffset(xyToDegree(f_X2, f_Y2));
                    setCurrentDegree(fDegree2);
                    postInvalidate();
                    lastMovedegree = fDegree2;
                    if (callBack != null) {
                        callBack.onStateChange(STATE_SCROLLING);//在圆弧上滑动
                        callBack.onScroll(degreeToPosition(fDegree2), fDegree2);//传参为位置和角度
                    }
                    return true;
                } else {
                    if (callBack != null) {
                        callBack.onStateChange(STATE_SLOP_OVER);
                    }
                    // Returning false here does not end the gesture: later moves and the up still
                    // arrive, and the thumb stays at the last on-arc degree.
                    return false;
                }
            case MotionEvent.ACTION_UP:
                Utils.printLogi(TAG, "ACTION_UP");
                float fDegree3 = lastMovedegree;//以最后一次落在圆弧上的角度作为弹起位置
                int position = degreeToPosition(fDegree3);
                if (callBack != null) {
                    callBack.onStateChange(STATE_STOP);//进度条停止移动
                    callBack.onSelected(position);
                }
                return true;
        }
        // Other actions, such as cancel, are consumed without any callback.
        return true;
    }

    /**
     * 点在弧上范围
     *
     * @param x
     * @param y
     */
    private boolean isOnTheRange(float x, float y) {
        // With centre (300, 300), a touch at (300, 110) gives 190² = 36100, which lies inside a
        // band of 110² to 290².
        double range_2 = Math.pow(x - rectF.centerX(), 2) + Math.pow(rectF.centerY() - y, 2);
        Utils.printLogi(TAG, "isOnTheRange-->range_2-->" + range_2);
        if (range_2 >= minRangeX2 && range_2 <= maxRangeX2) {
            Utils.printLogi(TAG, "半径符合条件");
            return true;
        } else {
            Utils.printLogi(TAG, "半径不符合条件");
            Utils.printLogi(TAG, "minRange-->" + minRangeX2 + "  maxRange-->" + maxRangeX2);
            return false;
        }
    }

    /**
     * 触摸范围在圆弧开口顺时针的角度,不属于此范围之内的触控事件不做处理
     *
     * @param x
     * @param y
     */
    private boolean isOnTheAngle(float x, float y) {
        float fDegree1 = degreeOffset(xyToDegree(x, y));
        Utils.printLogi(TAG, "isOnTheAngle-->degree-->" + fDegree1);
        // Offset values from 240 to 360 are the bottom gap; a touch straight below the centre
        // gives 300.
        if (fDegree1 >= 0 && fDegree1 <= ArcLen) {
            Utils.printLogi(TAG, "角度符合条件");
            return true;
        } else {
            Utils.printLogi(TAG, "角度不符合条件");
            return false;
        }
    }

    /**
     * 根据xy坐标转化为点击角度,向左水平方向为0，顺时针旋转，数值增大
     *
     * @param x
     * @param y
     */
    private float xyToDegree(float x, float y) {
        // The vector runs from the touch to the centre, which puts 0 at the left; a touch straight
        // above the centre gives atan2(positive, 0) = 90 degrees.
        float f_Degree1 = (float) Math.atan2((point.y - y), (point.x - x));
        //小于0时候加上2π 》0
        if (f_Degree1 < 0) {
            // Moves -π..0 into π..2π so the result spans 0 to 360; a touch straight below gives
            // -90, which becomes 270.
            f_Degree1 += 2 * Math.PI;
        }
        f_Degree1 = (float) (f_Degree1 * 180 / Math.PI);
        Utils.printLogi(TAG, "xyToDegree-->degree-->" + f_Degree1);
        return f_Degree1;
    }

    /**
     * 角度的偏正，顺作偏置（开口处顺时针）
     * [0,360]=>[0,360]
     *
     * @param degree
     * @return
     */
    private float degreeOffset(float degree) {
        // Shifts so 0 falls at ArcStart: with ArcStart 150, a raw 180 (touch on the left side)
        // becomes 210, and points in the bottom gap give values above ArcLen.
        float offsetDegree = (degree + (180 - ArcStart)) % 360;
        Utils.printLogi(TAG, "degreeOffset-->degree-->" + degree);
        Utils.printLogi(TAG, "degreeOffset-->offsetDegree-->" + offsetDegree);
        return offsetDegree;
    }

    /**
     * 角度转化为相应位置
     *
     * @param degree
     * @return
     */
    private int degreeToPosition(float degree) {
        // getMax() must be non-zero, since this log line divides by it.
        Utils.printLogi(TAG, "degree-->" + degree + "  pingjun-->" + ArcLen / getMax());

        // The first three slots each span 3*ArcLen/(2*max+3) degrees and later slots two thirds of
        // that, so the max slots fill the arc. Integer division truncates each bound, and -1 is
        // returned when no slot matches.
        for (int i = 0; i < getMax() + 1; i++) {
            if (i < 3) {
                // Adjacent slots share the same truncated bound expression, so there are no gaps,
                // and a degree on a shared bound goes to the lower slot. With max 10 and a divisor
                // of 23, slot 0 is 0..31, slot 1 is 31..62 and slot 2 is 62..93.
                if (degree >= ((ArcLen * 3 * i) / (getMax() * 2 + 3))
                        && degree <= ((i + 1) * ArcLen * 3) / (getMax() * 2 + 3)) {
                    return i;
                }
            } else {
                //从第3格起每格所占角度为前几格的2/3
                int index = i - 3;
                // The integer arithmetic is done before the float assignment; with max 10, slot 3
                // runs from 2160 / 23 = 93 to 2640 / 23 = 114.
                float max = (ArcLen * (9 + 2 * (index + 1))) / (getMax() * 2 + 3);
                float min = (ArcLen * (9 + 2 * index)) / (getMax() * 2 + 3);
                Utils.printLogi(TAG, "max-->" + max + "  min-->" + min);
                if (degree >= min && degree <= max) {
                    Utils.printLogi(TAG, "i-->" + i);
                    return i;

                }
            }

        }
        Utils.printLogi(TAG, "未找到");

        return -1;
    }

    /**
     * 位置转化为进度条处的角度数值
     *
     * @param position
     * @return
     */
    private float positionToDegree(int position) {
        // Both terms use integer division and give the centre of an equal-width slot: with max 10,
        // position 3 gives 72 + 12 = 84.
        float degree = (ArcLen * position) / getMax() + ArcLen / getMax() / 2;
        Utils.printLogi(TAG, "positionToDegree-->degree-->" + degree);
        return degree;
    }

    /**
     * Last offset degree set by a down or move on the arc; touch up reads it.
     */
    private float lastMovedegree;

    public void setCallBack(OnProgressCircleCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Optional listener; every call site checks it for null first.
     */
    public OnProgressCircleCallBack callBack;

}
