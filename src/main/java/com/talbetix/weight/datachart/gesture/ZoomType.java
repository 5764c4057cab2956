package com.talbetix.weight.datachart.gesture;

/**
 * Directions in which the user may zoom and scroll a chart.
 */
public enum ZoomType {
    HORIZONTAL
}
