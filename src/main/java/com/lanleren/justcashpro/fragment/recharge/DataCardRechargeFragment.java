/*
 * Data card recharge screen that loads its provider list from the bundled "datacard.json" asset
 * and lets the user pick an operator. initializeLayoutId names the layout, and initializeViews
 * binds the views, parses the asset with Gson into providersModel and only then sets the click
 * listener, so the model is ready before the provider row can be tapped. Tapping the row hides the
 * keyboard for both input fields and opens a DialogSelector over providersModel. The dialog's
 * callback writes the chosen name into tv_provider and stores the id in selectedOperator.
 */
package com.lanleren.justcashpro.fragment.recharge;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.lanleren.justcashpro.Listeners.SelectorDialogResult;
import com.lanleren.justcashpro.Models.ProvidersModel;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.AssetsUtil;
import com.lanleren.justcashpro.app.DialogSelector;
import com.lanleren.justcashpro.fragment.app.BaseFragment;
import com.lanleren.justcashpro.helper.CustomTextView;
import com.lanleren.justcashpro.helper.Utils;

public class DataCardRechargeFragment extends BaseFragment implements View.OnClickListener {

    private CustomTextView tv_provider, tv_proceed;
    private LinearLayout ll_provider;
    private EditText et_customer_no, et_amount;
    /**
     * -1 means no operator has been chosen yet; the dialog callback replaces it with the picked
     * id.
     */
    private int selectedOperator = -1;
    private ProvidersModel providersModel;

    public static DataCardRechargeFragment getInstance() {
        return new DataCardRechargeFragment();
    }


    @Override
    protected void initializeViews(View view, Bundle savedInstanceState) {
        // Views are bound first because the listener below is set on ll_provider, and
        // providersModel is loaded before that listener so a tap always finds it populated.
        initializeLayouts(view);
        addDataToList();
        ll_provider.setOnClickListener(this);
    }

    private void initializeLayouts(View view) {
        et_customer_no = view.findViewById(R.id.et_customer_no);
        ll_provider = view.findViewById(R.id.ll_provider);
        tv_provider = view.findViewById(R.id.tv_provider);
        et_amount = view.findViewById(R.id.et_amount);

    }

    @Override
    protected int initializeLayoutId() {
        return R.layout.fragment_recharge_datacard;
    }

    private void addDataToList() {
        // Gson maps the asset text onto ProvidersModel; the dialog receives this object as is.
        providersModel = new Gson().fromJson(AssetsUtil.loadJSONFromAsset(getFragmentActivity(), "datacard.json"), ProvidersModel.class);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_provider:
                //Operator Selection Dialog
                Utils.closeKeyboard(getFragmentActivity(), et_customer_no);
                Utils.closeKeyboard(getFragmentActivity(), et_amount);
                new DialogSelector(getFragmentActivity(), providersModel, new SelectorDialogResult() {
                    @Override
                    public void result(int id, String name) {
                        // name is the label shown to the user. id is kept as the selected
                        // operator.
                        tv_provider.setText(name);
                        selectedOperator = id;
                    }
                });
                break;
        }
    }
}
