package com.talbetix.weight.tracker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test helper: whether a visible view in a screen or dialog shows the given text. */
final class Screens {
    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
