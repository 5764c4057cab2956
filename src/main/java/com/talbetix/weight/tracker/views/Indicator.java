/*
 * Draws a horizontal BMI scale from 10 to 40, split into five colored bands. Two header rows give
 * the band boundaries as BMI values and as the matching weights for the stored height, and a black
 * notch with a rounded label marks the person's BMI under the bars. Height, weight, unit and BMI
 * come from XML attributes in Init or from SetData, and onDraw lays the rows out top to bottom
 * with mPosY as a running cursor. At the first global layout a Timer moves tempBMI, which places
 * the notch, up toward mBMI and redraws through postInvalidate, while the label text always shows
 * mBMI itself.
 */
package com.talbetix.weight.tracker.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;

import com.talbetix.weight.tracker.R;
import com.talbetix.weight.tracker.objects.DataItem;
import com.talbetix.weight.tracker.objects.User;

import java.util.Timer;
import java.util.TimerTask;

public class Indicator extends View {


    ////////////////////BAR////////////////////
    private Rect mBarBlue,mBarGreen,mBarYellow,mBarOrange, mBarRed;
    private Paint mPaintBlue,mPaintGreen,mPaintYellow,mPaintOrange, mPaintRed;
    /**
     * Bar thickness in pixels: 40 unless the XML dimension overrides it.
     */
    private int mBarHeight;

    private int mPaddingTop, mPaddingLeft, mPaddingRight;

    private int mUsableWidth;
    /**
     * mPosY is a vertical cursor that onDraw resets at its start and advances row by row, so it
     * carries nothing from one draw to the next.
     */
    private float mPosX, mPosY;

    private Paint mTextWriter;
    private float mBMI;

    /**
     * The value the notch follows. Init starts it at 10, the left end of the scale, so the notch
     * slides in from the left edge while the label already shows the final BMI.
     */
    private float tempBMI;
    private boolean mCountStarted; // set once the animation has started at the first layout

    ////////////////////NOTCH////////////////////
    private Path mNotchPath;
    private Paint mNotchPaint;

    private Bitmap mImage;

    private float mHeightCm;
    private float mWeight;
    private int mWeightUnit; // 0: kg, 1: lbs

    /**
     * Rebuilt at every onDraw from mBMI, mWeight and the unit, e.g. "24.2 (70.0kg)".
     */
    private String mLabel;
    private Paint mLabelWriter;



    // default constructor for java class inheritance
    public Indicator(Context context) {
        super(context);
        Init(null);
    }

    // constructor called when view is inflated from xml
    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(attrs);
    }
    public Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(attrs);
    }
    public Indicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Init(attrs);
    }

    /**
     * The layout listener is registered before the early return, so the animation is set up
     * whether or not XML attributes exist.
     */
    private void Init(AttributeSet attrs){

        tempBMI = 10;



        mBarBlue =  new Rect();
        mBarGreen =  new Rect();
        mBarYellow =  new Rect();
        mBarOrange =  new Rect();
        mBarRed =  new Rect();

        mPaintBlue =  new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintGreen =  new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintYellow =  new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintOrange =  new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintRed =  new Paint(Paint.ANTI_ALIAS_FLAG);


        mTextWriter = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextWriter.setTextAlign(Paint.Align.CENTER);
        mTextWriter.setTextSize((int)getContext().getResources().getDimension(R.dimen.bar_text_size));
        mTextWriter.setColor(ContextCompat.getColor(getContext(),R.color.black));


        mLabelWriter = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLabelWriter.setTextAlign(Paint.Align.LEFT);
        mLabelWriter.setTextSize((int)getContext().getResources().getDimension(R.dimen.bar_label_size));
        mLabelWriter.setColor(ContextCompat.getColor(getContext(),R.color.white));


        mPaintBlue.setColor(ContextCompat.getColor(getContext(),R.color.blue_bmi));
        mPaintGreen.setColor(ContextCompat.getColor(getContext(),R.color.green_bmi));
        mPaintYellow.setColor(ContextCompat.getColor(getContext(),R.color.yellow_bmi));
        mPaintOrange.setColor(ContextCompat.getColor(getContext(),R.color.orange_bmi));
        mPaintRed.setColor(ContextCompat.getColor(getContext(),R.color.red_bmi));


        mNotchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNotchPaint.setColor(ContextCompat.getColor(getContext(),R.color.black));
        mNotchPaint.setStrokeWidth(5);
        mNotchPaint.setStyle(Paint.Style.FILL_AND_STROKE);


        mNotchPath = new Path();


        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Removing the listener first keeps later layouts from starting more timers, and
                // mCountStarted tells SetData to jump straight to its value from then on.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mCountStarted = true;



                // The timer adds 0.1 every 2 ms until it reaches mBMI, so BMI 25 takes 150 ticks,
                // about 300 ms. Because the check is >=, it can finish up to 0.1 past the target.
                // At the target the whole timer ends with its thread.
                Timer t = new Timer();
                t.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                        // If mBMI is at or below 10, for instance still 0 because only XML
                        // attributes were given, the first tick cancels without a redraw.
                        if (tempBMI >= mBMI) {
                            t.cancel();
                            return;
                        }
                        tempBMI += 0.1;
                        postInvalidate();
                    }

                }, 1, 2);

            }
        });



        mPaddingTop =  0;
        mPaddingLeft =  10;
        mPaddingRight =  10;

        mBarHeight = 40;

        mPosY = 0;mPosX=0;

        // Without attributes, height and weight stay 0 until SetData.
        if(attrs == null){return;}

        // getting all passed arguments from xml
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Indicator);

        // mBMI is not read from XML, so with attributes alone the label shows 0.0 and the notch
        // stays at BMI 10 until SetData.
        mHeightCm = a.getFloat(R.styleable.Indicator_ind_heightCm,150f);
        mWeight = a.getFloat(R.styleable.Indicator_ind_weight,55f);
        mBarHeight = a.getDimensionPixelSize(R.styleable.Indicator_ind_barHeight,40);
        mWeightUnit = a.getInt(R.styleable.Indicator_ind_weightUnit, 0);
        a.recycle();


    }

    /**
     * The usable width (view width minus 10 px per side) maps BMI 10..40 over 30 units, so each
     * band edge's factor is its boundary minus 10: 8.5 for 18.5, 14.9 for 24.9, 19.9 for 29.9, 25
     * for 35 and 30 for 40. For a 320 px view, usable 300, green starts at 10 + 300*8.5/30 = 95.
     */
    private float GetBlueBarLeft(float width) {
        return mPaddingLeft;
    }
    private float GetGreenBarLeft(float width) {
        return mPaddingLeft + ((width - mPaddingLeft - mPaddingRight) * 8.5f) / 30f;
    }
    private float GetYellowBarLeft(float width) {
        return mPaddingLeft + ((width - mPaddingLeft - mPaddingRight) * 14.9f) / 30f;
    }
    private float GetOrangeBarLeft(float width) {
        return mPaddingLeft + ((width - mPaddingLeft - mPaddingRight) * 19.9f) / 30f;
    }
    private float GetRedBarLeft(float width) {
        return mPaddingLeft + ((width - mPaddingLeft - mPaddingRight) * 25f) / 30f;
    }
    private float GetRedBarRight(float width) {
        return mPaddingLeft + ((width - mPaddingLeft - mPaddingRight) * 30f) / 30f;
    }

    /**
     * Same mapping with the BMI clamped to 10..40 so the notch stays on the bar: for width 320,
     * BMI 25 gives 10 + 300*15/30 = 160, and BMI 45 is treated as 40, giving 310.
     */
    private float GetNotchPoint(float width, float bmi) {
        width = width - mPaddingLeft - mPaddingRight;
        if(bmi<10) bmi = 10f;
        else if (bmi>40) bmi=40f;
        return mPaddingLeft + (width * (bmi-10f)) / 30f;
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        // Filling the whole view first clears the previous notch position, since every draw
        // repaints everything.
        canvas.drawColor(ContextCompat.getColor(getContext(),R.color.colorAccent));

        if(mWeightUnit == 0) {
            mLabel = String.valueOf(mBMI) + " (" + String.valueOf(mWeight) + "kg)";
        } else {
            mLabel = String.valueOf(mBMI) + " (" + String.valueOf(mWeight) + "lbs)";
        }

        // With top padding 0 the first baseline sits one text size down, so the header text is not
        // cut off at the top.
        mPosY = mPaddingTop + mTextWriter.getTextSize();
        mPosX= 0;


        mTextWriter.setColor(ContextCompat.getColor(getContext(),R.color.black));
        mTextWriter.setTextAlign(Paint.Align.LEFT);
        mTextWriter.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        canvas.drawText("BMI", GetBlueBarLeft(this.getWidth()), mPosY, mTextWriter);

        mTextWriter.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        mTextWriter.setTextAlign(Paint.Align.CENTER);
        // Boundary labels are centered on the left edge of the band they open.
        canvas.drawText("18.5", GetGreenBarLeft(getWidth()), mPosY, mTextWriter);
        canvas.drawText("24.9", GetYellowBarLeft(getWidth()), mPosY, mTextWriter);
        canvas.drawText("29.9", GetOrangeBarLeft(getWidth()), mPosY, mTextWriter);
        canvas.drawText("35", GetRedBarLeft(getWidth()), mPosY, mTextWriter);




        mPosY = mPosY + mTextWriter.getTextSize();
        mTextWriter.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("Weight", GetBlueBarLeft(this.getWidth()), mPosY, mTextWriter);


        mTextWriter.setTextAlign(Paint.Align.CENTER);
        if(mWeightUnit == 0) {
            // The height is truncated to whole centimeters before conversion, so 170.9 cm is
            // computed as 170.
            canvas.drawText("(" + String.valueOf(GetMinWeightNormalKg((int) mHeightCm)) + "kg)", GetGreenBarLeft(getWidth()), mPosY, mTextWriter);
            canvas.drawText("(" + String.valueOf(GetMaxWeightNormalKg((int) mHeightCm)) + "kg)", GetYellowBarLeft(getWidth()), mPosY, mTextWriter);
            canvas.drawText("(" + String.valueOf(GetMinWeightOboseKg((int) mHeightCm)) + "kg)", GetOrangeBarLeft(getWidth()), mPosY, mTextWriter);
            canvas.drawText("(" + String.valueOf(GetMaxWeightOboseKg((int) mHeightCm)) + "kg)", GetRedBarLeft(getWidth()), mPosY, mTextWriter);
        } else {
            canvas.drawText("(" + String.valueOf(GetMinWeightNormalLbs((int) mHeightCm)) + "lbs)", GetGreenBarLeft(getWidth()), mPosY, mTextWriter);
            canvas.drawText("(" + String.valueOf(GetMaxWeightNormalLbs((int) mHeightCm)) + "lbs)", GetYellowBarLeft(getWidth()), mPosY, mTextWriter);
            canvas.drawText("(" + String.valueOf(GetMinWeightOboseLbs((int) mHeightCm)) + "lbs)", GetOrangeBarLeft(getWidth()), mPosY, mTextWriter);
            canvas.drawText("(" + String.valueOf(GetMaxWeightOboseLbs((int) mHeightCm)) + "lbs)", GetRedBarLeft(getWidth()), mPosY, mTextWriter);
        }


        // A 10 px gap separates the weight row from the bars.
        mPosY += 10;

        // Each band's right edge is computed by the same function as the next band's left edge, so
        // after the int casts the bands meet with no gap.
        mBarBlue.top = (int)mPosY;
        mBarBlue.left = (int)GetBlueBarLeft(getWidth());
        mBarBlue.bottom = ((int)mPosY) + mBarHeight;
        mBarBlue.right = (int)GetGreenBarLeft(getWidth());
        canvas.drawRect(mBarBlue, mPaintBlue);

        mBarGreen.top = (int)mPosY;
        mBarGreen.left = (int)GetGreenBarLeft(getWidth());
        mBarGreen.bottom = ((int)mPosY) + mBarHeight;
        mBarGreen.right = (int)GetYellowBarLeft(getWidth());
        canvas.drawRect(mBarGreen, mPaintGreen);

        mBarYellow.top = (int)mPosY;
        mBarYellow.left = (int)GetYellowBarLeft(getWidth());
        mBarYellow.bottom = ((int)mPosY) + mBarHeight;
        mBarYellow.right = (int)GetOrangeBarLeft(getWidth());
        canvas.drawRect(mBarYellow, mPaintYellow);

        mBarOrange.top = (int)mPosY;
        mBarOrange.left = (int)GetOrangeBarLeft(getWidth());
        mBarOrange.bottom = ((int)mPosY) + mBarHeight;
        mBarOrange.right = (int)GetRedBarLeft(getWidth());
        canvas.drawRect(mBarOrange, mPaintOrange);

        mBarRed.top = (int)mPosY;
        mBarRed.left = (int)GetRedBarLeft(getWidth());
        mBarRed.bottom = ((int)mPosY) + mBarHeight;
        mBarRed.right = (int)GetRedBarRight(getWidth());
        canvas.drawRect(mBarRed, mPaintRed);



        mPosY += mBarHeight;


        // The path object is reused across draws, so it must be cleared before the new triangle is
        // added.
        mNotchPath.reset();

        float notchPoint = GetNotchPoint(getWidth(), tempBMI);

        float labelStart;
        float rectFLabelEnd;

        float labelWidth = mLabelWriter.measureText(mLabel);

        // notchPoint +- width/2 +- padding
        labelStart = notchPoint - (labelWidth/2) - 10;
        rectFLabelEnd = notchPoint + (labelWidth/2) + 10;

        // Both clamps keep the pill width at labelWidth + 20. The right check runs second, so for
        // a label wider than the view the right edge wins and labelStart can become negative.
        if(labelStart < 0) {
            labelStart = 0;
            rectFLabelEnd = labelWidth + 20;
        }

        if(rectFLabelEnd > getWidth()) {
            rectFLabelEnd = getWidth();
            labelStart = getWidth() - (labelWidth + 20);
        }




        // A downward-pointing base: tip at the bar's bottom edge, 10 px tall and 10 px wide,
        // filled with the black notch paint.
        mNotchPath.moveTo(notchPoint, mPosY);
        mNotchPath.lineTo(notchPoint - 5, mPosY + 10);
        mNotchPath.lineTo(notchPoint + 5, mPosY + 10);
        canvas.drawPath(mNotchPath, mNotchPaint);

        mPosY +=10;

        // The pill is one label text size plus 10 px tall, drawn with the black notch paint so the
        // white label text is readable on it.
        RectF rectLabel = new RectF(labelStart, mPosY, rectFLabelEnd, mLabelWriter.getTextSize() + mPosY + 10);
        canvas.drawRoundRect(rectLabel, 10, 10, mNotchPaint);

        // Text starts 10 px inside the pill, with its baseline one text size below the pill's top.
        canvas.drawText(mLabel, labelStart + 10, mPosY + mLabelWriter.getTextSize(), mLabelWriter);


        mPosY += mLabelWriter.getTextSize();

    }


    /**
     * Weight at a BMI is BMI * cm^2 / 10000 kg; multiplying by 10, rounding and dividing by 10
     * keeps one decimal. For 170 cm: 18.5 * 28900 = 534650, *10/10000 = 534.65, rounds to 535,
     * giving 53.5 kg.
     */
    private float GetMinWeightNormalKg(int cm) {
        return (float) Math.round((18.5 * cm * cm) * 10 / 10000)/10f;
    }
    private float GetMaxWeightNormalKg(int cm) {
        return (float) Math.round((24.9 * cm * cm) * 10 / 10000)/10f;
    }
    private float GetMinWeightNormalLbs(int cm) {
        // Same value times 2.20462 before rounding: for 170 cm, 534.65 * 2.20462 is about 1178.7,
        // rounds to 1179, giving 117.9 lbs.
        return (float) Math.round(((18.5 * cm * cm) * 10 * 2.20462 / 10000))/10f;
    }
    private float GetMaxWeightNormalLbs(int cm) {
        return (float) Math.round(((24.9 * cm * cm) * 10 * 2.20462 / 10000))/10f;
    }



    private float GetMinWeightOboseKg(int cm) {
        return (float) Math.round((29.9 * cm * cm) * 10 / 10000)/10f;
    }
    private float GetMaxWeightOboseKg(int cm) {
        return (float) Math.round((34.9 * cm * cm) * 10 / 10000)/10f;
    }

    private float GetMinWeightOboseLbs(int cm) {
        return (float) Math.round(((29.9 * cm * cm) * 10 * 2.20462 / 10000))/10f;
    }
    /**
     * Same formula as the kg version followed by the pound factor, and unlike its siblings it is
     * callable from outside the view.
     */
    public float GetMaxWeightOboseLbs(int cm) {
        return (float) Math.round(((34.9 * cm * cm) * 10 * 2.20462 / 10000))/10f;
    }

    /**
     * Copies the item's height, the user's unit and the matching weight field, where unit 0 reads
     * kilograms and any other value reads pounds. If SetData runs before the first layout, tempBMI
     * stays at 10 and the timer animates up to this BMI.
     */
    public void SetData(DataItem dataItem, User user){

        this.mHeightCm = dataItem.getCm();
        this.mWeightUnit = user.getwUnit();
        if(mWeightUnit == 0) {
            this.mWeight = dataItem.getKg();
        } else {
            this.mWeight = dataItem.getLbs();
        }
        this.mBMI = dataItem.getBMIValue();
        // The animation runs once, from the first layout: a later BMI is shown at once.
        if (mCountStarted) tempBMI = mBMI;
        this.postInvalidate();

    }




}
