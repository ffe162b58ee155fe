/*
 * Applies one Typeface, loaded from the assets on the first construction, to every instance of
 * this TextView and of its subclasses.
 */
package com.lanleren.justcashpro.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView in the app font (assets/font.otf). The Typeface is loaded once and shared.
 */
public class CustomTextView extends AppCompatTextView {

    /**
     * Static, so the asset is read once per process and reused by every later view.
     */
    private static Typeface typeface;

    public CustomTextView(Context context) {
        super(context);
        init(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor's preview the font is skipped and the default typeface stays.
        if (isInEditMode()) {
            return;
        }
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "font.otf");
        }
        setTypeface(typeface);
    }
}
