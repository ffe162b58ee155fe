/*
 * Hosts the two notification tabs and keeps the data they share in public fields: the two lists,
 * their loaded flags and one progress dialog. Each tab change replaces the container's fragment
 * with AppStatus or MessageHistory, while the lists and flags stay on the activity across
 * switches. The first tab is shown by an explicit showTab(0), because it is selected before the
 * listener is added.
 */
package com.lanleren.justcashpro.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lanleren.justcashpro.Models.AppStatusModel;
import com.lanleren.justcashpro.Models.MessageHistoryModel;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.fragment.AppStatus;
import com.lanleren.justcashpro.fragment.MessageHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * MainDashboard's notification icon opens it: two tabs, the app install status and the message
 * history. The lists live here so that switching tabs does not fetch them again; appListLoaded and
 * msgListLoaded stay 0 until the matching list was loaded.
 */
public class StatusNotificationActivity extends AppCompatActivity {

    public List<AppStatusModel.Message> appStatusModelList = new ArrayList<>();
    public List<MessageHistoryModel.Message> messageList = new ArrayList<>();
    public int appListLoaded = 0, msgListLoaded = 0;
    /**
     * Created in onCreate but never shown here; it is public and not cancelable, so whoever shows
     * it must also dismiss it.
     */
    public ProgressDialog progressDialog;

    Toolbar toolbar;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_notification);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Notifications");

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");

        tabLayout = findViewById(R.id.tab_layout);
        // Selected before the listener exists, so no callback fires; showTab(0) below covers the
        // first display.
        tabLayout.addTab(tabLayout.newTab().setText("App Status"), true);
        tabLayout.addTab(tabLayout.newTab().setText("Messages"));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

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
        // Any position other than 0 shows MessageHistory.
        if (position == 0) {
            fragment = AppStatus.getInstance();
        } else {
            fragment = MessageHistory.getInstance();
        }
        // replace swaps out the previous fragment; the lists and flags survive because they belong
        // to the activity.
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
