/*
 * Electricity recharge screen that only names its layout, fragment_recharge_electricity, through
 * initializeLayoutId. initializeViews binds no views and sets no listeners.
 */
package com.lanleren.justcashpro.fragment.recharge;

import android.os.Bundle;
import android.view.View;

import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.fragment.app.BaseFragment;

public class ElectricityRechargeFragment extends BaseFragment {

    public static ElectricityRechargeFragment getInstance() {
        return new ElectricityRechargeFragment();
    }


    @Override
    protected void initializeViews(View view, Bundle savedInstanceState) {

    }

    @Override
    protected int initializeLayoutId() {
        return R.layout.fragment_recharge_electricity;
    }
}
