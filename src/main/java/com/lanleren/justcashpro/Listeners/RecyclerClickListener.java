/*
 * Callback for a row click, given the row's position and view.
 */
package com.lanleren.justcashpro.Listeners;

import android.view.View;

/**
 * A click on a RecyclerView row: its adapter position and the row view.
 */
public interface RecyclerClickListener {
    void onClick(int position, View view);
}
