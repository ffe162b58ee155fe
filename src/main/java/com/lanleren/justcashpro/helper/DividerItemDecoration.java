/*
 * Reserves one pixel below each item in getItemOffsets and paints the theme divider into that
 * strip in onDraw. The drawable is read once from the context's theme in the constructor and
 * reused for every child.
 */
package com.lanleren.justcashpro.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a 1px divider (the theme's listDivider) under each item of a vertical RecyclerView.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private static final int DIVIDER_HEIGHT = 1;

    private Drawable divider;

    public DividerItemDecoration(Context context) {
        // The TypedArray is pooled, so it is recycled right after index 0 is read.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The 1px bottom inset is reserved even when the theme gives no divider, which leaves a
        // blank gap between items.
        outRect.set(0, 0, 0, DIVIDER_HEIGHT);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // When the theme has no listDivider, nothing is drawn.
        if (divider == null) {
            return;
        }
        // The line spans the parent's inner width, so it respects horizontal padding but ignores
        // the child's own side margins.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin, which is where the reserved offset lies.
            // Example: a child ending at y=120 with bottomMargin 8 gets its line from 128 to 129.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + DIVIDER_HEIGHT);
            divider.draw(c);
        }
    }
}
