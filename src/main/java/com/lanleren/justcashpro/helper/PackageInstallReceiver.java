/*
 * Runs when a package is added and moves tracked challenge apps from install started to installed.
 * Whether a package is tracked is decided only by its database row.
 */
package com.lanleren.justcashpro.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanleren.justcashpro.Activity.Dialog;
import com.lanleren.justcashpro.app.MyApplication;

/**
 * Receives the system's package-added broadcast. When the added package is one the app tracks, it
 * is marked installed (2), "my_action" is sent with state 1 and the package name, and Dialog asks
 * the user to open the app and keep it open for one minute.
 */
public class PackageInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package-added intents carry package:<name> data, and the scheme-specific part is the
        // bare name.
        String pkgName = intent.getData().getSchemeSpecificPart();
        SQLiteDb db = MyApplication.getInstance().getSqLiteDb();
        // Untracked packages and updates are both ignored, so an app that is already completed
        // keeps status 4 when the store updates it.
        if (db.isExists(pkgName) != 0 && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) { // not an update
            // Sets 2 whatever the earlier status was, since only the presence of the row is
            // checked.
            db.updateStatus(pkgName, 2);

            Intent update = new Intent("my_action");
            update.putExtra("state", 1);
            update.putExtra("pkgName", pkgName);
            context.sendBroadcast(update);

            Intent dialog = new Intent(context, Dialog.class);
            // Needed to start an activity from the receiver's context, which is not an activity.
            dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialog.putExtra("message", "Open the app and keep it open for one minute to complete this step.");
            // The key here is "pckName", while the broadcast above uses "pkgName"; each receiver
            // reads its own key.
            dialog.putExtra("pckName", pkgName);
            context.startActivity(dialog);
        }
    }
}
