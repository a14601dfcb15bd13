package com.drabeto.callrecorder.modules.mainscreen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose measured height is capped at android.R.attr.maxHeight.
 */
public class MaxHeightLayout extends LinearLayout {

    public MaxHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int len = MeasureSpec.getSize(heightMeasureSpec);
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                // Keeps the parent's mode but lowers its size to the cap when the cap is smaller.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(len, android.R.attr.maxHeight), MeasureSpec.AT_MOST);
                break;
            case MeasureSpec.EXACTLY:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(len, android.R.attr.maxHeight), MeasureSpec.EXACTLY);
                break;
            case MeasureSpec.UNSPECIFIED:
                // An unbounded parent is turned into AT_MOST with the cap as the limit.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(android.R.attr.maxHeight, MeasureSpec.AT_MOST);
                break;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
