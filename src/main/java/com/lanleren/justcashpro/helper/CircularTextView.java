/*
 * Draws a red, anti-aliased filled disc behind the inherited text and forces a square measured
 * size. The paint is built once per view in init, which every constructor calls.
 */
package com.lanleren.justcashpro.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A CustomTextView drawn on a filled circle (the unread-count badge). The view is kept square so
 * the circle covers the text.
 */
public class CircularTextView extends CustomTextView {

    private Paint circlePaint;

    public CircularTextView(Context context) {
        super(context);
        init();
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.RED);
        circlePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the larger side: a measured 40x24 becomes 40x40. The result may exceed what the
        // parent's spec allowed.
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Uses the smaller side so the disc still fits if the final layout did not keep the square
        // size.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        // The disc is drawn before super.onDraw so the text is painted on top of it.
        super.onDraw(canvas);
    }
}
