// Replacement for SmileRating: a row of five tappable faces (TextViews, children 0..4 = TERRIBLE..GREAT).
// A tap selects that face; getSelectedSmile() gives its constant, or NONE before any tap.
package com.hsalf.smilerating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {
    public static final int NONE = -1;
    public static final int TERRIBLE = 0;
    public static final int BAD = 1;
    public static final int OKAY = 2;
    public static final int GOOD = 3;
    public static final int GREAT = 4;

    private static final String[] FACES = {"Terrible", "Bad", "Okay", "Good", "Great"};

    private int selected = NONE;

    public SmileRating(Context context) {
        super(context);
        addFaces(context);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        addFaces(context);
    }

    private void addFaces(Context context) {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < FACES.length; i++) {
            final int smile = i;
            TextView face = new TextView(context);
            face.setText(FACES[i]);
            face.setGravity(Gravity.CENTER);
            face.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSmile(smile);
                }
            });
            addView(face, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void selectSmile(int smile) {
        selected = smile;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == smile);
        }
    }

    public int getSelectedSmile() {
        return selected;
    }
}
