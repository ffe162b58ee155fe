/*
 * A static helper that asks the input method manager to hide the soft keyboard tied to a given
 * view's window.
 */
package com.lanleren.justcashpro.helper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utils {

    /**
     * Hides the soft keyboard shown for view.
     */
    public static void closeKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
