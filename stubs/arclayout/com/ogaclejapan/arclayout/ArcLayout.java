/*
 * Replacement for ogaclejapan's ArcLayout: a ViewGroup that places its children, in order from
 * left to right, evenly on a half circle around the middle of its bottom edge. The radius is as
 * large as the layout's padded area allows for its largest child.
 */
package com.ogaclejapan.arclayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ArcLayout extends ViewGroup {

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * Child i of n sits at the angle 180 * (i + 0.5) / n degrees, counted from the left end of the
     * arc, so three children sit at 30, 90 and 150 degrees from the right.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int largest = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            largest = Math.max(largest, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        int centerX = getPaddingLeft() + width / 2;
        int centerY = getPaddingTop() + height;
        int radius = Math.max(0, Math.min(width / 2, height) - largest / 2);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            double angle = Math.PI * (1 - (i + 0.5) / count);
            int x = centerX + (int) Math.round(radius * Math.cos(angle));
            int y = centerY - (int) Math.round(radius * Math.sin(angle));
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            child.layout(x - childWidth / 2, y - childHeight / 2,
                    x - childWidth / 2 + childWidth, y - childHeight / 2 + childHeight);
        }
    }
}
