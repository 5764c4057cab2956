/*
 * Holds one chart line's points and the flags that decide which of its layers LineChartView draws:
 * filled area, stroke, point marks and value labels. The list given to the constructor or
 * setValues is kept as given, so the chart reads whatever it holds at each draw. The drawing code
 * closes the filled area using the first and last entries, so points are expected in ascending x.
 */
package com.talbetix.weight.datachart.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a chart: its points in x order and how they are drawn. A filled line paints the area
 * between itself and the y value given to setBottomFilled (0 unless set). setLineVisible(false)
 * hides the stroke but keeps the fill; setHasLines(false) drops both.
 */
public class Line {
    /**
     * The chart calls size() on this list for every line on each draw and tap, so it must not be
     * null.
     */
    private List<PointValue> values = new ArrayList<PointValue>();
    private int color = Color.DKGRAY;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean cubic = false;
    private boolean filled = false;
    /**
     * A chart-unit y value, not pixels; with 50 the fill spans between the line and y = 50, above
     * or below it.
     */
    private float bottomFilled = 0;
    private boolean lineVisible = true;
    private boolean hasLabels = false;
    /**
     * Labels only the point a tap has selected; has no extra effect while hasLabels is true, since
     * that labels every point.
     */
    private boolean hasLabelsOnlyForSelected = false;
    private boolean hasLines = true;
    private boolean hasPoints = true;

    public Line() {
    }

    public Line(List<PointValue> values) {
        this.values = values;
    }

    public List<PointValue> getValues() {
        return values;
    }

    public void setValues(List<PointValue> values) {
        this.values = values;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public ValueShape getShape() {
        return shape;
    }

    public void setShape(ValueShape shape) {
        this.shape = shape;
    }

    public boolean isCubic() {
        return cubic;
    }

    public void setCubic(boolean cubic) {
        this.cubic = cubic;
    }

    public boolean isFilled() {
        return filled;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public float getBottomFilled() {
        return bottomFilled;
    }

    public void setBottomFilled(float bottomFilled) {
        this.bottomFilled = bottomFilled;
    }

    public boolean isLineVisible() {
        return lineVisible;
    }

    public void setLineVisible(boolean lineVisible) {
        this.lineVisible = lineVisible;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    public void setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
    }

    public boolean hasLabelsOnlyForSelected() {
        return hasLabelsOnlyForSelected;
    }

    public void setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public void setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
    }

    public boolean hasPoints() {
        return hasPoints;
    }

    public void setHasPoints(boolean hasPoints) {
        this.hasPoints = hasPoints;
    }
}
