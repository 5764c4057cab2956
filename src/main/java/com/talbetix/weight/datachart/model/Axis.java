package com.talbetix.weight.datachart.model;

import android.graphics.Color;

import java.util.List;

/**
 * An axis of a chart. Built with a list of AxisValue it shows exactly those labels; built without
 * one it labels even steps across the visible range. maxLabelChars is the label width, in
 * characters, that the chart reserves for each label.
 */
public class Axis {
    private List<AxisValue> values;
    private String name = "";
    private int textColor = Color.DKGRAY;
    private int maxLabelChars = 4;

    public Axis() {
    }

    public Axis(List<AxisValue> values) {
        this.values = values;
    }

    public List<AxisValue> getValues() {
        return values;
    }

    public String getName() {
        return name;
    }

    public Axis setName(String name) {
        this.name = name;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public Axis setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getMaxLabelChars() {
        return maxLabelChars;
    }

    public Axis setMaxLabelChars(int maxLabelChars) {
        this.maxLabelChars = maxLabelChars;
        return this;
    }
}
