/*
 * Shows line chart data in a scrollable, zoomable window and reports taps on points.
 * setLineChartData stores the data and, if enabled, fits both viewports to the points; every
 * change of the current viewport goes through changeCurrentViewport, which notifies the listener
 * and redraws. onDraw maps chart units to pixels with toX and toY inside the rectangle from
 * getContentRect. Touches reach both gesture detectors; pinch and drag both end in
 * setHorizontalViewport, which clamps to the maximum viewport, and taps update the selected
 * indices that onDraw reads.
 */
package com.talbetix.weight.datachart.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.talbetix.weight.datachart.gesture.ZoomType;
import com.talbetix.weight.datachart.listener.LineChartOnValueSelectListener;
import com.talbetix.weight.datachart.listener.ViewportChangeListener;
import com.talbetix.weight.datachart.model.Axis;
import com.talbetix.weight.datachart.model.AxisValue;
import com.talbetix.weight.datachart.model.Line;
import com.talbetix.weight.datachart.model.LineChartData;
import com.talbetix.weight.datachart.model.PointValue;
import com.talbetix.weight.datachart.model.ValueShape;
import com.talbetix.weight.datachart.model.Viewport;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a LineChartData inside the current viewport: filled areas first, then line strokes, then
 * points and the label of the selected point, with the X axis below and the Y axis on the left.
 * With ZoomType.HORIZONTAL a pinch zooms and a drag scrolls the current viewport sideways, always
 * inside the maximum viewport. A tap near a point selects it.
 */
public class LineChartView extends View {
    /**
     * Out of 255, so fills are about a quarter opaque.
     */
    private static final int FILL_ALPHA = 64;
    /**
     * The current viewport may shrink to a twentieth of the maximum width: a maximum of 100 units
     * allows 5 at the narrowest.
     */
    private static final float MAX_ZOOM = 20;

    private LineChartData data;
    /**
     * Both start empty; viewportWidth and viewportHeight treat the zero size as 1 so the pixel
     * mapping never divides by zero.
     */
    private Viewport maximumViewport = new Viewport(0, 0, 0, 0);
    private Viewport currentViewport = new Viewport(0, 0, 0, 0);
    private boolean viewportCalculationEnabled = true;
    /**
     * Null leaves drags and pinches without effect; only HORIZONTAL enables them.
     */
    private ZoomType zoomType;

    private LineChartOnValueSelectListener valueSelectListener;
    private ViewportChangeListener viewportChangeListener;
    /**
     * -1 in both means nothing is selected; they are always set together.
     */
    private int selectedLine = -1;
    private int selectedPoint = -1;

    private Paint linePaint;
    private Paint fillPaint;
    private Paint pointPaint;
    private Paint textPaint;
    /**
     * Only one animation runs at a time; a new one or a touch down cancels the old.
     */
    private ValueAnimator animator;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(3));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Cancelling here keeps a running animation from overwriting the viewport a drag
                // or pinch is about to set.
                if (animator != null)
                    animator.cancel();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are ignored during a pinch so one two-finger move is not applied as both
                // zoom and scroll.
                if (zoomType == ZoomType.HORIZONTAL && !scaleGestureDetector.isInProgress()) {
                    // distanceX is pixels since the last event, positive when the finger moves
                    // left; scaling by units per pixel turns 20 px on a 30-unit, 600 px chart into
                    // 1 unit.
                    float dx = distanceX * viewportWidth() / getContentRect().width();
                    setHorizontalViewport(currentViewport.left + dx, currentViewport.width());
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                selectValueAt(e.getX(), e.getY());
                return true;
            }
        });

        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (zoomType == ZoomType.HORIZONTAL) {
                    RectF content = getContentRect();
                    // A scale factor above 1 (fingers spreading) narrows the width: 30 units at
                    // 1.5 becomes 20, then clamped between maximum/MAX_ZOOM and the maximum width.
                    float width = currentViewport.width() / detector.getScaleFactor();
                    width = Math.max(maximumViewport.width() / MAX_ZOOM, Math.min(maximumViewport.width(), width));
                    // The chart x under the fingers stays under them.
                    float focus = currentViewport.left + (detector.getFocusX() - content.left) * viewportWidth() / content.width();
                    // Keeps the focus at the same fraction of the window: left 0, width 30, focus
                    // 15, new width 20 gives left 15 - 15 × 20/30 = 5, so 5..25.
                    setHorizontalViewport(focus - (focus - currentViewport.left) * width / viewportWidth(), width);
                }
                return true;
            }
        });
    }

    /**
     * Selection is cleared because its indices referred to the previous lines; with calculation
     * disabled the previous viewports stay.
     */
    public void setLineChartData(LineChartData data) {
        this.data = data;
        selectedLine = -1;
        selectedPoint = -1;
        if (viewportCalculationEnabled) {
            calculateViewport();
        }
        invalidate();
    }

    /**
     * Stored as a copy; it neither notifies the listener nor redraws, and is replaced by the next
     * setLineChartData while calculation is enabled.
     */
    public void setMaximumViewport(Viewport viewport) {
        maximumViewport = new Viewport(viewport);
    }

    public void setCurrentViewport(Viewport viewport) {
        // Not clamped to the maximum viewport; drags and pinches clamp it only once they start.
        changeCurrentViewport(new Viewport(viewport));
    }

    /**
     * Moves the current viewport to the given one over a short animation.
     */
    public void setCurrentViewportWithAnimation(Viewport viewport) {
        // Both ends are copied at the call, so the animation ignores later changes to the caller's
        // object.
        final Viewport start = new Viewport(currentViewport);
        final Viewport target = new Viewport(viewport);
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // Linear interpolation per edge: at f = 0.5 each edge is halfway; the listener
                // hears every frame.
                changeCurrentViewport(new Viewport(
                        start.left + (target.left - start.left) * f,
                        start.top + (target.top - start.top) * f,
                        start.right + (target.right - start.right) * f,
                        start.bottom + (target.bottom - start.bottom) * f));
            }
        });
        animator.start();
    }

    /**
     * While enabled, each setLineChartData fits both viewports to the bounds of all points.
     */
    public void setViewportCalculationEnabled(boolean enabled) {
        viewportCalculationEnabled = enabled;
    }

    public void setZoomType(ZoomType zoomType) {
        this.zoomType = zoomType;
    }

    public void setOnValueTouchListener(LineChartOnValueSelectListener listener) {
        valueSelectListener = listener;
    }

    public void setViewportChangeListener(ViewportChangeListener listener) {
        viewportChangeListener = listener;
    }

    private void calculateViewport() {
        // Opposite extremes, so the first point sets all four bounds.
        float left = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = Float.MAX_VALUE, top = -Float.MAX_VALUE;
        for (Line line : data.getLines()) {
            for (PointValue p : line.getValues()) {
                left = Math.min(left, p.getX());
                right = Math.max(right, p.getX());
                bottom = Math.min(bottom, p.getY());
                top = Math.max(top, p.getY());
            }
        }
        // Only possible when no line had any point; a single point gives a zero-size viewport
        // instead.
        if (left > right) {
            // no points at all
            left = right = bottom = top = 0;
        }
        maximumViewport = new Viewport(left, top, right, bottom);
        changeCurrentViewport(new Viewport(maximumViewport));
    }

    private void changeCurrentViewport(Viewport viewport) {
        // The listener receives a copy, so it cannot alter the view's viewport.
        currentViewport = viewport;
        if (viewportChangeListener != null)
            viewportChangeListener.onViewportChanged(new Viewport(viewport));
        invalidate();
    }

    // Shows width chart units starting at left, kept inside the maximum viewport; y is unchanged.
    private void setHorizontalViewport(float left, float width) {
        // Keeps left within maximum.left..maximum.right - width: maximum 0..100, width 20, left 90
        // becomes 80. If width exceeds the maximum width, left becomes maximum.left.
        left = Math.max(maximumViewport.left, Math.min(maximumViewport.right - width, left));
        changeCurrentViewport(new Viewport(left, currentViewport.top, left + width, currentViewport.bottom));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // A viewport of zero width or height (a chart of one x or y value) is drawn as one unit wide.
    private float viewportWidth() {
        return currentViewport.width() == 0 ? 1 : currentViewport.width();
    }

    private float viewportHeight() {
        return currentViewport.height() == 0 ? 1 : currentViewport.height();
    }

    private float textHeight() {
        return textPaint.getFontSpacing();
    }

    private float labelWidth(Axis axis) {
        // With 4 characters this reserves four "0" widths; drawAxisX also uses it as the least gap
        // between X labels.
        return textPaint.measureText("0") * axis.getMaxLabelChars();
    }

    /**
     * The area the lines are drawn in: the view less its padding, the room for the axes' labels
     * and names, and half an X label on the right so the last label fits.
     */
    private RectF getContentRect() {
        float left = getPaddingLeft();
        // Half a text height on top so the highest Y label, centred on its y, is not cut off.
        float top = getPaddingTop() + textHeight() / 2;
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (data != null && data.getAxisYLeft() != null) {
            left += labelWidth(data.getAxisYLeft()) + dp(4);
            if (data.getAxisYLeft().getName().length() > 0)
                left += textHeight() + dp(4);
        }
        if (data != null && data.getAxisXBottom() != null) {
            bottom -= textHeight() + dp(4);
            if (data.getAxisXBottom().getName().length() > 0)
                bottom -= textHeight() + dp(4);
            // X labels are centred on their x, so one at the right edge sticks out by half its
            // width.
            right -= labelWidth(data.getAxisXBottom()) / 2;
        }
        return new RectF(left, top, right, bottom);
    }

    private float toX(float x, RectF content) {
        // With viewport 10..40 and content 100..700 px, x = 25 maps to 100 + 15 × 600/30 = 400.
        return content.left + (x - currentViewport.left) * content.width() / viewportWidth();
    }

    private float toY(float y, RectF content) {
        // Flipped because screen y grows downwards: viewport bottom lands on content.bottom.
        return content.bottom - (y - currentViewport.bottom) * content.height() / viewportHeight();
    }

    /**
     * The axis's own values, or for an axis without values even steps across min..max, about one
     * for every three label heights of length.
     */
    private List<AxisValue> getAxisValues(Axis axis, float min, float max, float length) {
        if (axis.getValues() != null)
            return axis.getValues();

        List<AxisValue> values = new ArrayList<AxisValue>();
        float range = max - min;
        if (range <= 0)
            return values;
        // Aims for one label per three text heights, at least one, then rounds the spacing up to
        // 1, 2 or 5 × 10^n: range 37 over 600 px with 20 px text gives 10 labels, raw 3.7, step 5.
        float raw = range / Math.max(1, length / (textHeight() * 3));
        float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        float step = raw / magnitude <= 1 ? magnitude : raw / magnitude <= 2 ? 2 * magnitude : raw / magnitude <= 5 ? 5 * magnitude : 10 * magnitude;
        // Starts at the first multiple of step not below min: min 62.3, step 5 gives 65, 70, 75
        // and so on up to max.
        for (float v = (float) Math.ceil(min / step) * step; v <= max; v += step) {
            // Whole numbers for steps of 1 or more, else one decimal.
            String label = step >= 1 ? String.valueOf(Math.round(v)) : String.valueOf(Math.round(v * 10) / 10f);
            values.add(new AxisValue(v).setLabel(label));
        }
        return values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null)
            return;

        RectF content = getContentRect();
        // Axes are drawn before clipping because their labels lie outside the content rectangle.
        drawAxisX(canvas, content);
        drawAxisY(canvas, content);

        canvas.save();
        // Clipping stops lines and points outside the viewport from spilling over the axes.
        canvas.clipRect(content);

        List<Line> lines = data.getLines();
        // Fills, then strokes, then points, so strokes and points sit on top of every fill.
        for (Line line : lines) {
            // isLineVisible is not checked here, so a hidden stroke still leaves its fill.
            if (line.isFilled() && line.hasLines() && line.getValues().size() > 0) {
                Path path = getLinePath(line, content);
                List<PointValue> values = line.getValues();
                float baseY = toY(line.getBottomFilled(), content);
                // The outline drops from the last point to the base, runs back to the first
                // point's x, and close returns to the first point.
                path.lineTo(toX(values.get(values.size() - 1).getX(), content), baseY);
                path.lineTo(toX(values.get(0).getX(), content), baseY);
                path.close();
                fillPaint.setColor(line.getColor());
                // Set after setColor, which replaces the alpha with the colour's own.
                fillPaint.setAlpha(FILL_ALPHA);
                canvas.drawPath(path, fillPaint);
            }
        }
        for (Line line : lines) {
            if (line.hasLines() && line.isLineVisible() && line.getValues().size() > 0) {
                linePaint.setColor(line.getColor());
                canvas.drawPath(getLinePath(line, content), linePaint);
            }
        }
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            if (!line.hasPoints())
                continue;
            pointPaint.setColor(line.getColor());
            for (int j = 0; j < line.getValues().size(); j++) {
                PointValue p = line.getValues().get(j);
                boolean selected = i == selectedLine && j == selectedPoint;
                // Only CIRCLE is drawn; the selected point gets 7 dp against 4 dp.
                if (line.getShape() == ValueShape.CIRCLE)
                    canvas.drawCircle(toX(p.getX(), content), toY(p.getY(), content), selected ? dp(7) : dp(4), pointPaint);
            }
        }
        // Restored before labels so a label above a point near the top edge is not clipped;
        // drawValueLabel checks x itself.
        canvas.restore();

        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            for (int j = 0; j < line.getValues().size(); j++) {
                boolean selected = i == selectedLine && j == selectedPoint;
                // Labels come last so no line covers them.
                if (line.hasLabels() || (selected && line.hasLabelsOnlyForSelected()))
                    drawValueLabel(canvas, line, line.getValues().get(j), content);
            }
        }
    }

    /**
     * Expects at least one point; the callers in onDraw check the size first.
     */
    private Path getLinePath(Line line, RectF content) {
        Path path = new Path();
        List<PointValue> values = line.getValues();
        float prevX = toX(values.get(0).getX(), content);
        float prevY = toY(values.get(0).getY(), content);
        path.moveTo(prevX, prevY);
        for (int i = 1; i < values.size(); i++) {
            float x = toX(values.get(i).getX(), content);
            float y = toY(values.get(i).getY(), content);
            if (line.isCubic()) {
                // Control points share the midpoint x and take the previous and next y: from
                // (100,200) to (200,100) they are (150,200) and (150,100), so the curve is flat at
                // each point.
                float midX = (prevX + x) / 2;
                path.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        return path;
    }

    // The y value with one decimal, white on the line's colour, just above the point, unless the
    // point is scrolled out of sight.
    private void drawValueLabel(Canvas canvas, Line line, PointValue p, RectF content) {
        float x = toX(p.getX(), content);
        if (x < content.left || x > content.right)
            return;
        // One decimal: 72.46 becomes 724.6, rounds to 725, giving 72.5.
        String text = String.valueOf(Math.round(p.getY() * 10) / 10f);
        float y = toY(p.getY(), content) - dp(10);
        float halfWidth = textPaint.measureText(text) / 2 + dp(4);
        pointPaint.setColor(line.getColor());
        // The box runs from one text height above y to 2 dp below it, padded 4 dp beyond the text
        // on each side.
        canvas.drawRect(x - halfWidth, y - textHeight(), x + halfWidth, y + dp(2), pointPaint);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The baseline moves up by the descent so descenders stay inside the box.
        canvas.drawText(text, x, y - textPaint.descent(), textPaint);
    }

    // Labels centred under their x, skipping any that would overlap the last one drawn.
    private void drawAxisX(Canvas canvas, RectF content) {
        Axis axis = data.getAxisXBottom();
        if (axis == null)
            return;
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting it puts the text's top 4 dp below the content.
        float labelY = content.bottom + dp(4) - textPaint.ascent();
        // The first visible label is always drawn.
        float lastX = -Float.MAX_VALUE;
        for (AxisValue value : getAxisValues(axis, currentViewport.left, currentViewport.right, content.width())) {
            if (value.getValue() < currentViewport.left || value.getValue() > currentViewport.right)
                continue;
            float x = toX(value.getValue(), content);
            // Too close to the previous label to fit its reserved width.
            if (x - lastX < labelWidth(axis))
                continue;
            canvas.drawText(value.getLabel(), x, labelY, textPaint);
            lastX = x;
        }
        if (axis.getName().length() > 0)
            canvas.drawText(axis.getName(), content.centerX(), labelY + textHeight() + dp(4), textPaint);
    }

    // Labels right-aligned left of the content, and the name turned upright along the left edge.
    private void drawAxisY(Canvas canvas, RectF content) {
        Axis axis = data.getAxisYLeft();
        if (axis == null)
            return;
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // Values rise while screen y falls, so the gap is lastY - y; the first label always
        // passes.
        float lastY = Float.MAX_VALUE;
        for (AxisValue value : getAxisValues(axis, currentViewport.bottom, currentViewport.top, content.height())) {
            if (value.getValue() < currentViewport.bottom || value.getValue() > currentViewport.top)
                continue;
            float y = toY(value.getValue(), content);
            if (lastY - y < textHeight())
                continue;
            // Subtracting half of ascent plus descent centres the text vertically on y.
            canvas.drawText(value.getLabel(), content.left - dp(4), y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            lastY = y;
        }
        if (axis.getName().length() > 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            // After the -90° rotation the name reads bottom to top with its top at the left
            // padding.
            float x = getPaddingLeft() - textPaint.ascent();
            canvas.save();
            canvas.rotate(-90, x, content.centerY());
            canvas.drawText(axis.getName(), x, content.centerY(), textPaint);
            canvas.restore();
        }
    }

    /**
     * Selects the point nearest (x, y) within touch reach, among lines that show points, and tells
     * the listener; a tap that reaches no point clears the selection.
     */
    private void selectValueAt(float x, float y) {
        if (data == null)
            return;
        RectF content = getContentRect();
        float reach = dp(24);
        // Squared distances avoid a square root; <= lets a later point at equal distance win.
        float best = reach * reach;
        // Cleared first so a tap that reaches nothing deselects.
        selectedLine = -1;
        selectedPoint = -1;
        List<Line> lines = data.getLines();
        for (int i = 0; i < lines.size(); i++) {
            if (!lines.get(i).hasPoints())
                continue;
            List<PointValue> values = lines.get(i).getValues();
            for (int j = 0; j < values.size(); j++) {
                float dx = toX(values.get(j).getX(), content) - x;
                float dy = toY(values.get(j).getY(), content) - y;
                if (dx * dx + dy * dy <= best) {
                    best = dx * dx + dy * dy;
                    selectedLine = i;
                    selectedPoint = j;
                }
            }
        }
        // Redraws in both cases to grow the new point or shrink the old one.
        invalidate();
        if (valueSelectListener == null)
            return;
        if (selectedLine >= 0)
            valueSelectListener.onValueSelected(selectedLine, selectedPoint, lines.get(selectedLine).getValues().get(selectedPoint));
        else
            valueSelectListener.onValueDeselected();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scale first, so isInProgress already reflects this event when onScroll runs.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consuming the event keeps the whole gesture coming to this view.
        return true;
    }
}
