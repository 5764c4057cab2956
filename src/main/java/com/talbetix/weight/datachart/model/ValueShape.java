package com.talbetix.weight.datachart.model;

/**
 * Shape drawn for each point of a line.
 */
public enum ValueShape {
    CIRCLE
}
