package com.talbetix.weight.datachart.listener;

import com.talbetix.weight.datachart.model.Viewport;

/**
 * Told each time the visible part of a chart changes.
 */
public interface ViewportChangeListener {

    void onViewportChanged(Viewport newViewport);
}
