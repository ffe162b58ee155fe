/*
 * Turns a ProvidersModel into a one-shot choice dialog. The constructor copies the provider names
 * into an array in list order, builds and shows the dialog itself, and maps the clicked row back
 * to the provider at the same index. The callback fires once per pick and the dialog then closes;
 * dismissing it without a pick calls nothing.
 */
package com.lanleren.justcashpro.app;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.lanleren.justcashpro.Listeners.SelectorDialogResult;
import com.lanleren.justcashpro.Models.ProvidersModel;

import java.util.List;

/**
 * Shows at once a dialog listing the providers' names. Choosing one hands its id and name to the
 * SelectorDialogResult and closes the dialog.
 */
public class DialogSelector {

    public DialogSelector(Context context, ProvidersModel providersModel, final SelectorDialogResult selectorDialogResult) {
        // An empty provider list gives a dialog with only the title and no rows.
        final List<ProvidersModel.Provider> providers = providersModel.getProviders();
        // Names keep list order, so the row index equals the index into providers; e.g. tapping
        // the third row returns providers.get(2).
        String[] names = new String[providers.size()];
        for (int i = 0; i < providers.size(); i++) {
            names[i] = providers.get(i).getName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Operator");
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProvidersModel.Provider provider = providers.get(which);
                // The callback runs before dismiss, so it sees the choice while the dialog is
                // still open.
                selectorDialogResult.result(provider.getId(), provider.getName());
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
