/*
 * Draws a progress ring as a series of small sections around the view centre. Sections below the
 * current progress get the active colour, the rest get the inactive colour, and a marker bitmap
 * sits on the current section. Range, colours and ring proportions come from SeekCircle XML
 * attributes. updateDimensions turns the view size into the ring radius and section shapes, and
 * onDraw places one section per progress unit by rotating the canvas. setMin, setMax and
 * setProgress all go through updateProgress, which keeps progress inside the range and redraws
 * only when the value changes.
 */
package com.peldania.peldania.main.ui.widget.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.peldania.peldania.R;

public class ProgressCircle extends View 
{  
    private static final int DEFAULT_ACTIVE_COLOR_1 		       = 0xFF8F8F8F;
    private static final int DEFAULT_ACTIVE_COLOR_2 		       = 0xFF8F8F8F;
    private static final int DEFAULT_INACTIVE_COLOR 		       = 0xFFc6c6c6;
    private static final	 float DEFAULT_SECTION_RATIO		       = 5.f;
    
    protected	int			 mMinProgress						   = 0;
    /**
     * Applies when the view is built without attributes; XML inflation replaces it with the max
     * attribute, whose default is 100.
     */
    protected	int			 mMaxProgress						   = 50;
    protected	int		     mProgress							   = 0;
        
    private		int			 mColor1							   = DEFAULT_ACTIVE_COLOR_1;
    private		int			 mColor2							   = DEFAULT_ACTIVE_COLOR_2;
    private		int			 mInactiveColor 						   = DEFAULT_INACTIVE_COLOR;
    /**
     * Total angle the sections are spread over; onDraw divides it by the range to get the degrees
     * between neighbouring sections.
     */
    private 	int			 startDegrees						   = 180;
    /**
     * Ring thickness as a fraction of the outer radius.
     */
    private	    float 		 mRingBias 							   = 0.15f;
    /**
     * Section height is divided by this to get the unit that sets section widths and cap shapes.
     */
    private	    float		 mSectionRatio						   = DEFAULT_SECTION_RATIO;
    
    protected	float 		 mSectionHeight;
    protected 	float 		 mRadius;
    protected 	float 		 mCenterX;
    protected 	float 		 mCenterY;
    
    private		float 		 markPointX;
    private		float  		 markPointY;
	private		float 		 outerRadius;
	private		float 		 cx;
	private		float  		 cy;

    private PaintFlagsDrawFilter pfd;

	private RectF 		 mSectionRect 							   = new RectF();
	private RectF        tempRectf;
	private RectF        temp2Rectf;
	private RectF        temp3Rectf;
	private RectF        temp4Rectf;

    private		Context 	 context;
    
    private		Paint 		 mPaint 							   = new Paint();
    private		Bitmap		 progressMark;
    private		Bitmap		 progressMarkPressed;
    /**
     * Built without XML attributes, so the field defaults above stay in place; every constructor
     * loads the same marker bitmap.
     */
    public ProgressCircle(Context context) 
    {
        super(context);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(20);        
        progressMarkPressed=BitmapFactory.decodeResource(context.getResources(), R.mipmap.anniu_3x);
    }
    
    public ProgressCircle(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(20);
        this.context=context;
        initAttributes(context, attrs);
        progressMarkPressed=BitmapFactory.decodeResource(context.getResources(), R.mipmap.anniu_3x);

    }
        
    public ProgressCircle(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(20);
        this.context=context;
        initAttributes(context, attrs);
        progressMarkPressed=BitmapFactory.decodeResource(context.getResources(), R.mipmap.anniu_3x);

    }
    
    public void  setStartDegrees(int degrees)
    {
        startDegrees = degrees;
    }
    
    public int   getStartDegrees()
    {
        return startDegrees;
    }
    
	/**
	 * Reads the SeekCircle attributes and clamps them: min to at least 0, max to at least 1, and
	 * progress to between 0 and max. The array is recycled even if reading throws.
	 */
	private void initAttributes(Context context, AttributeSet attrs) 
    {
        TypedArray a = context.getTheme().obtainStyledAttributes(
            attrs,
            R.styleable.SeekCircle,
            0, 0);
        
        try 
        {
            mMinProgress   	= Math.max(a.getInteger(R.styleable.SeekCircle_min, 0), 0);
            mMaxProgress 	= Math.max(a.getInteger(R.styleable.SeekCircle_max, 100 ), 1);
            mProgress   	= Math.max(Math.min(a.getInteger(R.styleable.SeekCircle_progress, 0 ), mMaxProgress), 0);
            mColor1 		= a.getColor(R.styleable.SeekCircle_color1, 0xff33b5e5);
            mColor2 		= a.getColor(R.styleable.SeekCircle_color2, 0xffff5900);
            mInactiveColor 	= a.getColor(R.styleable.SeekCircle_inactive, 0xFFc6c6c6);
            mRingBias 		= a.getFloat(R.styleable.SeekCircle_ring_bias, 0.15f);
            mSectionRatio 	= a.getFloat(R.styleable.SeekCircle_section_ratio, 6);
        } 
        finally 
        {
            a.recycle();
        }
    }
    
    /**
     * For a 400 by 400 view with bias 0.15 and section ratio 6: outer radius 200, section height
     * 30, ratio 5, mRadius 185, and each section rect is 20 by 30, centred on the origin.
     * minEdge/2 is integer division, so a 401 pixel edge also gives 200.
     */
    private void updateDimensions(int width, int height) 
    {
        mCenterX 	= width/2.f;
        mCenterY 	= height/2.f;
        int minEdge = Math.min(width, height);

		float outerRadius = (minEdge / 2);
		float sectionHeight = outerRadius*mRingBias;
        float ratio = sectionHeight /mSectionRatio;

        mRadius 	 = outerRadius - (sectionHeight/2.f);
        mSectionRect.set(-ratio*2.f,-sectionHeight/2.f,ratio*2.f,sectionHeight/2.f);
        mSectionHeight = sectionHeight;

        // These shapes are used for the first and last sections, which get an arc plus a rect
        // instead of the plain section rect.
        tempRectf  =new RectF(-ratio*2.f,-ratio*2.f,ratio*2.f,ratio*2.f);
        temp2Rectf =new RectF(-ratio*2.f,-ratio*4.f,ratio*2.f,ratio/2.f);
        temp3Rectf =new RectF(-ratio*2.f,-ratio*2.f,ratio*2.f,ratio/2.f);
        temp4Rectf =new RectF(-ratio*2.f,-ratio*2.f,ratio*2.f,ratio*2.f);
    }
    
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Both dimensions are measured with the smaller spec, which makes the view square.
        if (width > height)
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        else
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        // getWidth and getHeight still report the previous layout here; onSizeChanged runs
        // updateDimensions again once the new size is applied.
        updateDimensions(getWidth(), getHeight());     
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        updateDimensions(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) 
    {
        
        // All drawing below uses coordinates relative to the view centre.
        canvas.translate(mCenterX, mCenterY);

        canvas.setDrawFilter(pfd);

        int   	normalizedProgress = mProgress - mMinProgress;
        int 	normalizedRange	   = mMaxProgress - mMinProgress;


        // Degrees between neighbouring sections: with the default 180 and a range of 100, ratio is
        // 1.8.
        float 	ratio 		= ((float)startDegrees/normalizedRange);
        float   fixedDegrees = 0;
        //set inactive color
        mPaint.setColor(mInactiveColor);

        // Inactive sections run from the progress index to the end of the range, and the active
        // loop below covers the indices under progress, so each index is drawn once.
        for (int i = normalizedProgress; i < normalizedRange; i++) 
        {
            canvas.save();
            // Section i is rotated by ratio*i minus 54 degrees and then moved mRadius along the
            // negative x axis. With ratio 1.8, section 0 sits at -54 degrees and section 99 at
            // 124.2 degrees.
            fixedDegrees = (ratio*(float)i-54.f);
            canvas.rotate(fixedDegrees);
            canvas.translate(-mRadius, 0);
            // The first and last indices add an arc to their rect so the two ends of the ring are
            // rounded.
            if (i==0) {
                canvas.drawArc(tempRectf, 0, 180, false, mPaint);
                canvas.drawRect(temp3Rectf, mPaint);
            }
            else if (i==normalizedRange-1) {
                canvas.drawArc(temp2Rectf, 180, 180, false, mPaint);
                canvas.drawRect(temp4Rectf, mPaint);
            }
            else {
                canvas.drawRect(mSectionRect, mPaint);
            }

            canvas.restore();
        }

        //set active color
         mPaint.setColor(getResources().getColor(R.color.btn_nor_color));
        for (int i = 0; i < normalizedProgress; i++) 
        {
            canvas.save();
            fixedDegrees = (ratio*(float)i-54.f);
            canvas.rotate(fixedDegrees);
            canvas.translate(-mRadius, 0);
            if (i==0) {
                canvas.drawArc(tempRectf, 0, 180, false, mPaint);
                canvas.drawRect(temp3Rectf, mPaint);
            }
            else if (i==normalizedRange-1) {
                canvas.drawArc(temp2Rectf, 180, 180, false, mPaint);
                canvas.drawRect(temp4Rectf, mPaint);
            }
            else {
                canvas.drawRect(mSectionRect, mPaint);
            }
            canvas.restore();
        }
        // progress marker
        canvas.save();
        // The marker uses the same rotation as the section at the progress index and is centred on
        // it.
        canvas.rotate(ratio*(float)normalizedProgress-54.f);
        canvas.translate(-mRadius,0);
        if(normalizedProgress==0)
        {
           canvas.drawBitmap(progressMarkPressed, tempRectf.centerX()-progressMarkPressed.getWidth()/2, mSectionRect.centerY()-progressMarkPressed.getHeight()/2,null);
        }
        else if(normalizedProgress==(normalizedRange-1))
        {
           canvas.drawBitmap(progressMarkPressed, temp2Rectf.centerX()-progressMarkPressed.getWidth()/2, mSectionRect.centerY()-progressMarkPressed.getHeight()/2,null);
        }
        else
        {
           canvas.drawBitmap(progressMarkPressed, mSectionRect.centerX()-progressMarkPressed.getWidth()/2, mSectionRect.centerY()-progressMarkPressed.getHeight()/2,null);
        }
        canvas.restore();
        super.onDraw(canvas);
    }
    
    private float interpolate(float a, float b, float proportion) 
    {
        return (a + ((b - a) * proportion));
    }
    
    /**
     * Blends two colours by interpolating hue, saturation and value one by one; hues 0 and 240 at
     * proportion 0.5 give hue 120. In the layout editor it returns a unchanged.
     */
    private int interpolateColor(int a, int b, float proportion) 
    {
        float[] hsvA = new float[3];
        float[] hsvB = new float[3];
        
        Color.colorToHSV(a, hsvA);
        Color.colorToHSV(b, hsvB);
        for (int i = 0; i < 3; i++) 
        {
            hsvB[i] = interpolate(hsvA[i], hsvB[i], proportion);
        }
        
        return (!this.isInEditMode() ? Color.HSVToColor(hsvB) : a);
    }
        
    public float getMin() {
        return mMinProgress;
    }
    
    /**
     * Negative values become 0, then progress is clamped again against the new range and the view
     * is redrawn.
     */
    public void setMin(int min) {
        int nextMin = Math.max(0, min);
        if (nextMin != mMinProgress) 
        {
            mMinProgress = nextMin;
        }
        
        updateProgress(mProgress);
        invalidate();
    }
    
    public float getMax() 
    {
        return mMaxProgress;
    }
    
    public void setMax(int max) 
    {
        // Values below 1 become 1, then progress is clamped again as in setMin.
        int nextMax = Math.max(max, 1);
        if (nextMax != mMaxProgress) 
        {
            mMaxProgress = nextMax;
        }
        
        updateProgress(mProgress);
        invalidate();
    }
    
    public int getProgress() 
    {
        return mProgress;
    }
    
    public void setProgress(int progress) 
    {
        updateProgress(progress);
    }
    
    /**
     * Fraction of the range covered: min 0, max 50 and progress 20 give 0.4. If min equals max,
     * progress is clamped to that same value and the result is 0/0f, which is NaN.
     */
    public float getRatio() 
    {
        int   normalizedRange    = mMaxProgress - mMinProgress;
        int   normalizedProgress = mProgress - mMinProgress;
        
        return (normalizedProgress/(float)normalizedRange);
    }
    
    /**
     * Clamps to the range from min to max, so 80 with max 50 becomes 50. It invalidates only when
     * the stored value changes and returns whether it changed.
     */
    protected boolean updateProgress(int progress) 
    {
        int nextProgress = Math.max(mMinProgress, Math.min(mMaxProgress, progress));
        boolean changed = false;
        if (nextProgress != mProgress) 
        {
            mProgress = nextProgress; 
            invalidate();
            changed = true;
        }
        
        return changed;
    }
}
