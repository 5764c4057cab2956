// Replacement for ChipNavigationBar: a LinearLayout whose child views are the items (the item id is the
// child's id). A tap on a child, or setItemSelected(id, true), marks that child selected and activated
// (the others not) and calls the listener's onItemSelected(id).
package com.ismaeldivita.chipnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ChipNavigationBar extends LinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(int id);
    }

    private OnItemSelectedListener listener;

    public ChipNavigationBar(Context context) {
        super(context);
    }

    public ChipNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setItemSelected(v.getId(), true);
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItemSelected(int id, boolean selected) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == id) {
                child.setSelected(selected);
                child.setActivated(selected);
            } else if (selected) {
                child.setSelected(false);
                child.setActivated(false);
            }
        }
        if (selected && listener != null) {
            listener.onItemSelected(id);
        }
    }
}
