/*
 * Hosts the app's navigation-drawer shell: one container swaps among fragment instances built once
 * in onCreate, starting with the dashboard, while a toolbar bell badge shows a notification count
 * passed in the launching Intent. On creation it also starts the UpdateAppStatus service with a
 * SYNC action. Until the session reports the challenge complete, it also listens for "my_action"
 * broadcasts. A broadcast with state 1 marks the matching challenge in the tagged dashboard
 * fragment as status 2 and refreshes its adapter. The receiver registered in onCreate is released
 * in onDestroy, and the static balance gates the Redeem entry.
 */
package com.lanleren.justcashpro.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.app.Challenge;
import com.lanleren.justcashpro.fragment.AboutUs;
import com.lanleren.justcashpro.fragment.Dashboard;
import com.lanleren.justcashpro.fragment.Insurance;
import com.lanleren.justcashpro.fragment.Invite;
import com.lanleren.justcashpro.fragment.MonthlyApp;
import com.lanleren.justcashpro.fragment.Motivational;
import com.lanleren.justcashpro.fragment.Myearning;
import com.lanleren.justcashpro.fragment.Mynetwork;
import com.lanleren.justcashpro.fragment.Promotion;
import com.lanleren.justcashpro.fragment.Redeem;
import com.lanleren.justcashpro.fragment.Shopping;
import com.lanleren.justcashpro.fragment.Support;
import com.lanleren.justcashpro.fragment.Terms;
import com.lanleren.justcashpro.fragment.TourTravel;
import com.lanleren.justcashpro.fragment.Transactions;
import com.lanleren.justcashpro.fragment.WeeklyApp;
import com.lanleren.justcashpro.helper.CircularTextView;
import com.lanleren.justcashpro.helper.DividerItemDecoration;
import com.lanleren.justcashpro.helper.SessionManager;
import com.lanleren.justcashpro.helper.UpdateAppStatus;

public class MainDashboard extends AppCompatActivity {
    /**
     * Static, so its value is shared across the process; here it is only read when Redeem is
     * picked. The default 0 keeps Redeem locked until something raises it above 200.
     */
    public static int balance = 0; // global variable
    private Dashboard dashboard;
    private DrawerLayout drawerLayout;
    private FragmentManager managerFragment;
    private Myearning myearning;
    private Transactions transactions;
    private Redeem redeem;
    private Mynetwork mynetwork;
    private Invite invite;
    private Shopping shopping;
    private AboutUs aboutUs;
    private Terms terms;
    private Support support;
    private MonthlyApp monthlyApp;
    private WeeklyApp weeklyApp;
    private Promotion promotion;
    private Motivational motivational;
    private Insurance insurance;
    private TourTravel tourTravel;
    private NavigationView navigationView;
    SessionManager session;
    private ImageView iv_notification;
    private CircularTextView txt_count;
    private FrameLayout fl_notification;
    /**
     * Unread notification total behind txt_count. It starts from the "count" extra and drops to 0
     * once the bell is tapped.
     */
    private int count = 0;
    /**
     * Stays null when the challenge was already complete at creation, which lets onDestroy skip
     * unregistering.
     */
    private UpdateReceiver updateReceiver; // receives challenge status updates


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dashboard);

        session = new SessionManager(this);

        iv_notification = findViewById(R.id.iv_notification);
        txt_count = findViewById(R.id.txt_count);
        fl_notification = findViewById(R.id.fl_notification);
        // A missing extra yields 0, which setCount turns into a hidden badge.
        count = getIntent().getIntExtra("count", 0);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Must be assigned before the first swapFragment, because swapFragment does nothing while
        // the manager is null.
        managerFragment = getSupportFragmentManager();

        // Initializing Fragments
        dashboard = new Dashboard();
        // Each fragment is created once here and the same instance is passed to replace on every
        // later drawer selection.
        mynetwork = new Mynetwork();
        invite = new Invite();
        myearning = new Myearning();
        shopping = new Shopping();
        redeem = new Redeem();
        aboutUs = new AboutUs();
        terms = new Terms();
        support = new Support();
        monthlyApp = new MonthlyApp();
        weeklyApp = new WeeklyApp();
        promotion = new Promotion();
        transactions = new Transactions();
        motivational = new Motivational();
        insurance = new Insurance();
        tourTravel = new TourTravel();

        // The "dashboard" tag must match the lookup in markInstalledOnDashboard, or broadcast
        // updates never find the fragment.
        swapFragment(dashboard, "dashboard");

        drawerLayout = findViewById(R.id.drawer);

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);


            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // syncState aligns the toolbar drawer icon with the drawer's current open or closed state
        // after the toggle is registered as listener.
        actionBarDrawerToggle.syncState();

        navigationView = findViewById(R.id.navigation_view);
        // The cast relies on the NavigationView's first child being its menu list; the decoration
        // then draws dividers between menu rows.
        NavigationMenuView navMenuView = (NavigationMenuView) navigationView.getChildAt(0);
        navMenuView.addItemDecoration(new DividerItemDecoration(this));

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {


                // The item is checked and the drawer closed before the switch, so even the
                // Toast-only branches close the drawer.
                menuItem.setChecked(true);
                drawerLayout.closeDrawers();

                switch (menuItem.getItemId()) {
                    case R.id.dashboard:
                        // Only the dashboard shows the bell, refreshed from count; every other
                        // destination hides it with INVISIBLE, so the toolbar keeps its space.
                        fl_notification.setVisibility(View.VISIBLE);
                        setCount();
                        swapFragment(dashboard, "dashboard");
                        break;
                    case R.id.mynetwork:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(mynetwork, "network");
                        break;
                    case R.id.myearning:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(myearning, "earning");
                        break;
                    case R.id.invite:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(invite, "invite");
                        break;
                    case R.id.shopping:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(shopping, "shopping");
                        break;
                    case R.id.Monthly:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(monthlyApp, "monthly");
                        break;
                    case R.id.Weekly:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(weeklyApp, "weekly");
                        break;
                    case R.id.promotion:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(promotion, "promotion");
                        break;
                    case R.id.redeem:
                        // The comparison is strict. With a balance of 200 the not-activated Toast
                        // appears and the current fragment and badge stay as they were, while 201
                        // opens Redeem.
                        if (balance > 200) {
                            fl_notification.setVisibility(View.INVISIBLE);
                            swapFragment(redeem, "redeem");
                        } else {
                            Toast.makeText(MainDashboard.this, getString(R.string.redeem_not_activated), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.transactions:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(transactions, "transaction");
                        break;
                    case R.id.motivational:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(motivational, "Motivational");
                        break;
                    case R.id.video_section:
                        // No fragment swap happens, so the current screen and badge visibility are
                        // left unchanged.
                        Toast.makeText(MainDashboard.this, "Comming Soon..", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.tourTravelIncome:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(tourTravel, "Tour_travel");
                        break;
                    case R.id.insuranceIncome:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(insurance, "Insurance");

                        break;
                    case R.id.about:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(aboutUs, "about");
                        break;
                    case R.id.terms:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(terms, "terms");
                        break;
                    case R.id.support:
                        fl_notification.setVisibility(View.INVISIBLE);
                        swapFragment(support, "support");
                        break;

                }
                // Returning false means NavigationView does not mark the item selected itself, so
                // the checked state comes from the setChecked call above.
                return false;
            }

        });

        iv_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is cleared as soon as the status screen is opened, and the badge is
                // hidden right away through setCount.
                startActivity(new Intent(MainDashboard.this, StatusNotificationActivity.class));
                count = 0;
                setCount();
            }
        });

        setCount();
        // The action string, a null data URI and an explicit component target UpdateAppStatus.
        Intent intent = new Intent("android.intent.action.SYNC", null, this, UpdateAppStatus.class);
        startService(intent);

        // The receiver is registered only while the challenge is incomplete. If completion happens
        // later, it stays registered until onDestroy.
        if (!session.getChallengeComplete()) {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("my_action");
            registerReceiver(updateReceiver, intentFilter);
        }


    }

    private void setCount() {
        // A count of 3 shows "3" and the badge becomes visible. A count of 0 or less sets "0" and
        // uses GONE, so the badge takes no layout space.
        if (count > 0) {
            txt_count.setText(String.valueOf(count));
            txt_count.setVisibility(View.VISIBLE);
        } else {
            txt_count.setText("0");
            txt_count.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer already closed does it ask about
        // exiting.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            showDialog();
        }
    }

    private void showDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set dialog message
        alertDialogBuilder
                .setMessage("Are you sure you want to exit?");
        alertDialogBuilder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // finish closes only this activity; cancelling with NO just dismisses the
                        // box.
                        finish();
                    }
                });
        alertDialogBuilder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }


    public void swapFragment(Fragment fragment, String tag) {
        if (managerFragment != null) {
            // replace removes whatever fragment sits in rl_container and adds this one under the
            // tag. commit schedules the transaction rather than running it immediately.
            managerFragment.beginTransaction().replace(R.id.rl_container, fragment, tag).commit();
        }
    }

    public void markInstalledOnDashboard(String pkgName) {
        // Skipped once the challenge is complete, or before the fragment manager exists.
        if (!session.getChallengeComplete() && managerFragment != null) {
            // Any exception is printed and the update dropped. This covers a ClassCastException if
            // a non-Dashboard fragment holds the tag, and a null package name in the list.
            try {
                // findFragmentByTag finds the dashboard only while it is added. After another
                // fragment replaces it the lookup gives null, and the update is skipped.
                Dashboard frag = (Dashboard) managerFragment.findFragmentByTag("dashboard");
                if (frag != null) {
                    for (int i = 0; i < frag.challengeArrayList.size(); i++) {
                        Challenge challenge = frag.challengeArrayList.get(i);

                        // The first challenge with a matching package gets status 2 and the loop
                        // stops. If none match, the list is unchanged, but the adapter is still
                        // notified.
                        if (challenge.getPkgname().equals(pkgName)) {
                            challenge.setStatus(2);
                            frag.challengeArrayList.set(i, challenge);
                            break;
                        }
                    }
                    frag.challangeAdapterDataSetChanged();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onDestroy() {
        if (updateReceiver != null) {
            // Unregistering only a registered receiver avoids the IllegalArgumentException that
            // unregisterReceiver throws for unknown receivers.
            unregisterReceiver(updateReceiver);
        }
        super.onDestroy();
    }

    /**
     * An inner class, so onReceive can call markInstalledOnDashboard on the owning activity.
     */
    class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "state" extra reads as 0. Any value other than 1 leaves the dashboard
            // unchanged.
            if (intent.getIntExtra("state", 0) == 1) {

                markInstalledOnDashboard(intent.getStringExtra("pkgName"));

            } else if (intent.getIntExtra("state", 0) == 2) {
            }
        }
    }


}
