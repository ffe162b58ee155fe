/*
 * Callback that receives the entry picked from a selection dialog.
 */
package com.lanleren.justcashpro.Listeners;

/**
 * The entry chosen in a DialogSelector: its id and its name.
 */
public interface SelectorDialogResult {
    void result(int id, String name);
}
