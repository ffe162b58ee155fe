/*
 * Two static builders for modal alerts, one with a single positive button and one with positive
 * and negative buttons. Each builds and shows its dialog at once on the given context, which must
 * be able to host a window, such as an activity.
 */
package com.lanleren.justcashpro.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Non-cancelable alert dialogs. Every button closes its dialog after calling its listener; a null
 * listener just closes it.
 */
public class DialogUtils {

    public static void showAlert(Context context, String title, String message, String positiveText,
                                 DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so the back key and taps outside do nothing; a button is the only way
        // out.
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, listener);
        // The dialog is not returned, so callers cannot dismiss it or keep a handle on it.
        builder.create().show();
    }

    public static void showPopUp(Context context, String title, String message, String positiveText, String negativeText,
                                 DialogInterface.OnClickListener positiveListener,
                                 DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        builder.create().show();
    }
}
