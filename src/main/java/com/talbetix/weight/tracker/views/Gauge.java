package com.talbetix.weight.tracker.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;

import com.talbetix.weight.tracker.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Circular gauge whose progress arc and percentage text count up from 0 toward the set percentage.
 * An image is drawn under the text: the trophy when the type is 1, otherwise the time image.
 */
public class Gauge extends View
{

    private static final float RATIO = 1;
    private static final int PADDING = 5;
    private static final int STROKE = 20;

    private int mType = 0; //1 = trophy image, otherwise the time image
    private Paint mGauge, mProgres,mTextWriter;
    private Bitmap mImage1, mImage2;
    private int mPrecentage, tempPrecentage;
    private boolean mCountStarted; // set once the count-up has started at the first layout


    public Gauge(Context context) {
        super(context);
        Init(null);
    }
    public Gauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(attrs);
    }
    public Gauge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(attrs);
    }
    public Gauge(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Init(attrs);
    }

    private void Init(AttributeSet attrs){

        mTextWriter = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextWriter.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        mImage1 = BitmapFactory.decodeResource(getResources(), R.drawable.trophygoal);
        mImage2 = BitmapFactory.decodeResource(getResources(), R.drawable.timegoal);

        mGauge =  new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG| Paint.FILTER_BITMAP_FLAG);
        mProgres =  new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG| Paint.FILTER_BITMAP_FLAG);

        mProgres.setColor(ContextCompat.getColor(getContext(),R.color.blue_bmi));
        mGauge.setColor(ContextCompat.getColor(getContext(),R.color.gray));

        mPrecentage = 0;
        tempPrecentage = 0;

        // The view width is 0 before the first layout. The images are therefore resized here, to a
        // third of the width, and the count-up timer starts here too.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Removing the listener first makes the resize and the timer run only once per
                // view.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mCountStarted = true;

                mImage1 = getResizedBitmap(mImage1, getWidth() / 3, getWidth() / 3);
                mImage2 = getResizedBitmap(mImage2, getWidth() / 3, getWidth() / 3);
                postInvalidate();


                // The timer adds 1 every 5 ms until it reaches mPrecentage, so 90% takes about 450
                // ms. It runs off the UI thread, so it redraws through postInvalidate. The count
                // only ever moves upward, and at the target the whole timer ends with its thread.
                Timer t = new Timer();
                t.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                        if (tempPrecentage >= mPrecentage) {
                            t.cancel();
                            return;
                        }
                        tempPrecentage++;
                        postInvalidate();
                    }

                }, 1, 5);

            }
        });


        // Without XML attributes the target stays 0, so the timer cancels on its first tick.
        if(attrs == null){return;}

        // getting all passed arguments from xml
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Indicator);
        // Reads index 0 of the Indicator styleable, with a default of 90.
        mPrecentage = a.getInteger(0,90);
        a.recycle();

    }


    @Override
    protected void onDraw(Canvas canvas)
    {

        //get text size from dimens.xml
        mTextWriter.setTextSize((int)getContext().getResources().getDimension(R.dimen.gauge_precentage_size));
        mTextWriter.setColor(ContextCompat.getColor(getContext(),R.color.black));
        mTextWriter.setTextAlign(Paint.Align.CENTER);

        mGauge.setStrokeWidth(STROKE);
        mGauge.setStyle(Paint.Style.STROKE);
        mGauge.setStrokeCap(Paint.Cap.ROUND);

        mProgres.setStrokeWidth(STROKE);
        mProgres.setStyle(Paint.Style.STROKE);
        mProgres.setStrokeCap(Paint.Cap.ROUND);

        int center = getWidth() / 2;

        RectF oval = new RectF();
        // The oval is inset by half the stroke plus padding, 10 + 5 = 15 px per side, so the
        // round-capped stroke stays inside the view.
        oval.set(STROKE/2 + PADDING, STROKE/2 + PADDING, getWidth() - PADDING - (STROKE/2), getHeight() - PADDING - (STROKE/2) );


        // This replaces the gray set in Init with a translucent gray on every draw.
        mGauge.setColor(Color.argb(75, 200, 200, 200));
        // Android angles run clockwise from 3 o'clock. The track starts at 135 degrees (lower
        // left) and sweeps 275 degrees.
        canvas.drawArc(oval, 135, 275, false, mGauge);

        // Integer arithmetic: 50% gives 275 * 50 / 100 = 137 degrees.
        canvas.drawArc(oval, 135, (275 * tempPrecentage) / 100, false, mProgres);


        canvas.drawText(tempPrecentage +"%", getWidth()/2, getHeight()/2, mTextWriter);

        if(mType == 1) {
            float left = (getWidth() - mImage1.getWidth())/2;
            // The bottom of the image sits 10 px above the bottom of the view.
            float top = (getHeight() - mImage1.getHeight() - 10);
            canvas.drawBitmap(mImage1, left, top, null);
        } else {
            float left = (getWidth() - mImage2.getWidth())/2;
            float top = (getHeight() - mImage2.getHeight() - 10);
            canvas.drawBitmap(mImage2, left, top, null);
        }


    }

    // Shrinks the height to the width when the width fits into the available height
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int chosenWidth = getMeasuredWidth();
        int chosenHeight = getMeasuredHeight();

        int chartWidth, chartHeight;
        chartWidth = chosenWidth - getPaddingLeft() - getPaddingRight();
        chartHeight = (int) ((chosenHeight - getPaddingTop() - getPaddingBottom())*RATIO);

        // With RATIO 1, a 300 x 500 space with no padding becomes 300 x 300.
        if(chartWidth <= chartHeight){
            chosenHeight = (int) (chartWidth/RATIO) + getPaddingTop() + getPaddingBottom();
        }

        setMeasuredDimension(chosenWidth, chosenHeight);
        postInvalidate();

    }


    /**
     * ScaleToFit.CENTER keeps the aspect ratio, so a 200 x 100 image fitted into 100 x 100 becomes
     * 100 x 50. A bitmap with a zero-size dimension, or asked for a zero size (a gauge that is
     * gone at its first layout has no width), is returned unchanged.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), new RectF(0, 0, newWidth, newHeight), Matrix.ScaleToFit.CENTER);

        if(bm.getWidth() > 0 && bm.getHeight() > 0 && newWidth > 0 && newHeight > 0)
            return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        else return bm;
    }


    public void SetPrecentage(int precentage){
        this.mPrecentage = precentage;
        // The count-up runs once, from the first layout: a later percentage is shown at once.
        if (mCountStarted) tempPrecentage = precentage;
        postInvalidate();
    }
    public void SetType(int type) {
        this.mType = type;
        postInvalidate();
    }

}
