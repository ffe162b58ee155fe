/*
 * Base for fragments whose subclasses supply only a layout resource and a view-setup hook.
 * onCreateView inflates the layout without attaching it, and onViewCreated then hands the finished
 * view and saved state to initializeViews. The activity field is set once in onAttach and never
 * cleared, so getFragmentActivity returns null only before the first attach.
 */
package com.lanleren.justcashpro.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates initializeLayoutId() and calls initializeViews once the view exists. The host
 * activity is kept from onAttach.
 */
public abstract class BaseFragment extends Fragment {

    private AppCompatActivity mActivity;

    protected abstract int initializeLayoutId();

    protected abstract void initializeViews(View view, Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host is not an AppCompatActivity.
        mActivity = (AppCompatActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; with true, inflate would return the container rather than the layout root.
        return inflater.inflate(initializeLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view, savedInstanceState);
    }

    protected AppCompatActivity getFragmentActivity() {
        return mActivity;
    }
}
