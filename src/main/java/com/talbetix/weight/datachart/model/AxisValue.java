package com.talbetix.weight.datachart.model;

/**
 * One label of an axis: the text shown at a position on that axis.
 */
public class AxisValue {
    private float value;
    private String label = "";

    public AxisValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public AxisValue setLabel(String label) {
        this.label = label;
        return this;
    }
}
