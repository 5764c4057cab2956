package com.talbetix.weight.datachart.listener;

import com.talbetix.weight.datachart.model.PointValue;

/**
 * Told when a tap selects a point of a line chart, or lands on no point.
 */
public interface LineChartOnValueSelectListener {

    void onValueSelected(int lineIndex, int pointIndex, PointValue value);

    void onValueDeselected();
}
