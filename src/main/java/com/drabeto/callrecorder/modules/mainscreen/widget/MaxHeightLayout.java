/*
 * Caps a LinearLayout's height at android:maxHeight by rewriting the height measure spec before
 * the normal LinearLayout measuring runs.
 */
package com.drabeto.callrecorder.modules.mainscreen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose measured height is capped at its android:maxHeight.
 */
public class MaxHeightLayout extends LinearLayout {

    private int maxHeight;

    /**
     * This is the only constructor, so the view is built with an attribute set, as when inflated
     * from XML.
     */
    public MaxHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cap in pixels, from android:maxHeight; without it the height is not capped.
        TypedArray types = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
        maxHeight = types.getDimensionPixelSize(0, Integer.MAX_VALUE);
        types.recycle();
    }

    /**
     * With a 500px cap, EXACTLY 800 becomes EXACTLY 500, AT_MOST 300 stays AT_MOST 300, and
     * UNSPECIFIED becomes AT_MOST 500. The layout may be shorter than the cap but not taller.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int len = MeasureSpec.getSize(heightMeasureSpec);
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(len, maxHeight), MeasureSpec.AT_MOST);
                break;
            case MeasureSpec.EXACTLY:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(len, maxHeight), MeasureSpec.EXACTLY);
                break;
            case MeasureSpec.UNSPECIFIED:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
                break;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
