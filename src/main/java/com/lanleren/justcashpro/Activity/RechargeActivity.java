/*
 * Shows a toolbar and a tab bar whose selection swaps a fragment into the container. Each tab
 * change calls showTab with the tab position, which maps 0 to 3 onto the Data Card, DTH,
 * Electricity and Gas fragments and replaces whatever fragment was shown. The first tab is
 * selected while it is added, before the listener exists, so onCreate calls showTab(0) itself to
 * show the starting fragment.
 */
package com.lanleren.justcashpro.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.fragment.recharge.DataCardRechargeFragment;
import com.lanleren.justcashpro.fragment.recharge.DthRechargeFragment;
import com.lanleren.justcashpro.fragment.recharge.ElectricityRechargeFragment;
import com.lanleren.justcashpro.fragment.recharge.GasRechargeFragment;

/**
 * Hosts the four recharge screens as tabs: Data Card, DTH, Electricity and Gas. Dashboard opens it.
 */
public class RechargeActivity extends AppCompatActivity {

    Toolbar toolbar;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Recharge");

        tabLayout = findViewById(R.id.tab_layout);
        // Selecting the tab here fires no listener because none is attached yet; hence the
        // explicit showTab(0) at the end of onCreate.
        tabLayout.addTab(tabLayout.newTab().setText("Data Card"), true);
        tabLayout.addTab(tabLayout.newTab().setText("DTH"));
        tabLayout.addTab(tabLayout.newTab().setText("Electricity"));
        tabLayout.addTab(tabLayout.newTab().setText("Gas"));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            // Unselecting and reselecting do nothing, so tapping the current tab keeps its
            // fragment as it is.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        showTab(0);
    }

    private void showTab(int position) {
        Fragment fragment;
        // Position 0 and any unexpected position fall to the Data Card fragment; e.g. position 2
        // picks Electricity.
        switch (position) {
            case 1:
                fragment = DthRechargeFragment.getInstance();
                break;
            case 2:
                fragment = ElectricityRechargeFragment.getInstance();
                break;
            case 3:
                fragment = GasRechargeFragment.getInstance();
                break;
            default:
                fragment = DataCardRechargeFragment.getInstance();
                break;
        }
        // replace removes the previous fragment from the container, so only one recharge screen is
        // attached at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
