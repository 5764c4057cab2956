package com.talbetix.weight.ruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.talbetix.weight.tracker.R;

/**
 * Horizontal ruler the user drags under a fixed centre marker. The unit ("cm", "ft", "kg" or
 * "lbs") and the range in whole units (total inches for "ft") come from the layout attributes
 * rulerUnit, rulerMinValue and rulerMaxValue. Height rulers move in steps of 1 (cm or inch),
 * weight rulers in steps of 0.1, so internally every value is held in steps: 72.5 kg is 725.
 */
public class RulerValuePicker extends View
{
    private String unit = "cm";
    private int minValue;
    private int maxValue;

    // Value under the centre marker, in steps. It lies between two steps while dragging.
    private float current;
    private float lastX;

    private float stepWidth;
    private Paint tickPaint;
    private Paint markerPaint;
    private Paint textPaint;

    private RulerValuePickerListener listener;

    public RulerValuePicker(Context context)
    {
        this(context, null);
    }

    public RulerValuePicker(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RulerValuePicker(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RulerValuePicker, defStyleAttr, 0);
        String u = a.getString(R.styleable.RulerValuePicker_rulerUnit);
        if (u != null)
            unit = u;
        minValue = a.getInt(R.styleable.RulerValuePicker_rulerMinValue, 0) * getStepsPerUnit();
        maxValue = a.getInt(R.styleable.RulerValuePicker_rulerMaxValue, 100) * getStepsPerUnit();
        a.recycle();

        current = minValue;

        stepWidth = dp(10);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(Color.DKGRAY);
        tickPaint.setStrokeWidth(dp(1));

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(Color.rgb(33, 150, 243));
        markerPaint.setStrokeWidth(dp(3));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public String getUnit()
    {
        return unit;
    }

    public void setValuePickerListener(RulerValuePickerListener listener)
    {
        this.listener = listener;
    }

    /**
     * Puts the ruler on value, given in the ruler's unit (total inches for "ft"), rounded to the
     * nearest step and kept within the range. The listener then gets onValueChange.
     */
    public void setValue(float value)
    {
        current = clamp(Math.round(value * getStepsPerUnit()));
        invalidate();
        onValueSelected(true);
    }

    private boolean isWeight()
    {
        return unit.equals("kg") || unit.equals("lbs");
    }

    private int getStepsPerUnit()
    {
        return isWeight() ? 10 : 1;
    }

    // Steps between two labelled ticks: a whole kg or lbs, a foot, or 10 cm.
    private int getMajorSteps()
    {
        return unit.equals("ft") ? 12 : 10;
    }

    private float clamp(float value)
    {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private float dp(float value)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Splits a value in steps into its parts: cm gives (cm, 0), ft gives (feet, inches) and kg or
     * lbs give (whole, tenths).
     */
    private ValueObj getValueObj(int value)
    {
        ValueObj obj = new ValueObj();
        obj.setValueUnits(value);
        if (unit.equals("ft")) {
            obj.setActualValue(value / 12);
            obj.setDecimalValue(value % 12);
        } else if (isWeight()) {
            obj.setActualValue(value / 10);
            obj.setDecimalValue(value % 10);
        } else {
            obj.setActualValue(value);
            obj.setDecimalValue(0);
        }
        return obj;
    }

    private void onValueSelected(boolean settled)
    {
        if (listener == null)
            return;
        ValueObj obj = getValueObj(Math.round(current));
        if (settled)
            listener.onValueChange(obj.getValueUnits(), obj.getActualValue(), obj.getDecimalValue());
        else
            listener.onIntermediateValueChange(obj.getValueUnits(), obj.getActualValue(), obj.getDecimalValue());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) dp(80), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float centre = getWidth() / 2f;
        float height = getHeight();
        int major = getMajorSteps();

        int first = (int) Math.max(minValue, Math.floor(current - centre / stepWidth));
        int last = (int) Math.min(maxValue, Math.ceil(current + centre / stepWidth));

        canvas.drawLine(0, 0, getWidth(), 0, tickPaint);

        for (int v = first; v <= last; v++) {
            float x = centre + (v - current) * stepWidth;
            if (v % major == 0) {
                canvas.drawLine(x, 0, x, height * 0.45f, tickPaint);
                String label = unit.equals("ft") ? (v / 12) + "'" : String.valueOf(v / getStepsPerUnit());
                canvas.drawText(label, x, height * 0.45f + textPaint.getTextSize() + dp(4), textPaint);
            } else if (v % (major / 2) == 0) {
                canvas.drawLine(x, 0, x, height * 0.3f, tickPaint);
            } else {
                canvas.drawLine(x, 0, x, height * 0.18f, tickPaint);
            }
        }

        canvas.drawLine(centre, 0, centre, height * 0.6f, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // Keeps a scrolling parent from taking over a drag that wanders vertically.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                return true;

            case MotionEvent.ACTION_MOVE:
                // Moving the finger left brings higher values under the marker.
                current = clamp(current + (lastX - event.getX()) / stepWidth);
                lastX = event.getX();
                invalidate();
                onValueSelected(false);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = Math.round(current);
                invalidate();
                onValueSelected(true);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
