/*
 * Template for screens: onCreate sets the layout from getLayoutId and then hands over to
 * initializeViews, so views exist by the time subclasses look them up. It also offers one lazily
 * created progress dialog shared by showProgressLayout and hideProgressLayout, and finishes on the
 * toolbar up arrow.
 */
package com.lanleren.justcashpro.Activity.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.lanleren.justcashpro.R;

/**
 * Sets getLayoutId() as content and then calls initializeViews. Subclasses may call initToolbar
 * for a toolbar with up navigation that finishes the screen.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initializeViews(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected abstract void initializeViews(Bundle savedInstanceState);

    /**
     * Expects the layout to contain a view with the id toolbar.
     */
    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected View findAppViewById(int id) {
        return findViewById(id);
    }

    protected void showProgressLayout() {
        // Built on first use and reused after, so repeated calls show the same dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    protected void hideProgressLayout() {
        // Does nothing when the dialog was never created or is already hidden, so it can be called
        // on any path.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
