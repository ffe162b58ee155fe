/*
 * Robolectric tests that drive MainDashboard through its navigation drawer, notification badge,
 * exit dialog and redeem gate, and follow it into StatusNotificationActivity, AppDetailsActivity,
 * ShoppingDetailsActivity and the UpdateAppStatus service. Every test starts the backend through
 * Host, gets a dashboard, and performs a user action. Because answers arrive asynchronously, it
 * then polls with Host.idleUntil until the expected text, row count or flag appears, and only then
 * asserts. The private helpers pick drawer items, wait for list rows, build row views to read or
 * tap, and unwrap the intent each action started, which Host.nextStarted hands back in order.
 * State shared across steps lives in Host.backend, the shadow package manager and Robolectric's
 * latest toast and dialog.
 */
package com.lanleren.justcashpro;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleren.justcashpro.Activity.AppDetailsActivity;
import com.lanleren.justcashpro.Activity.ChallengeActivity;
import com.lanleren.justcashpro.Activity.MainDashboard;
import com.lanleren.justcashpro.Activity.RechargeActivity;
import com.lanleren.justcashpro.Activity.ShoppingDetailsActivity;
import com.lanleren.justcashpro.Activity.StatusNotificationActivity;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.helper.UpdateAppStatus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainDashboard, its Dashboard, StatusNotificationActivity, UpdateAppStatus and the drawer's screens. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() {
        // Runs before every test, so Host.backend is up before any dashboard asks it for data.
        Host.startBackend();
    }

    @Test
    public void drawerSwapsInEveryScreen() {
        MainDashboard d = Host.proDashboard();
        // ids and tags are parallel arrays, where ids[i] must open the fragment tagged tags[i].
        // The home screen comes last so the loop leaves the dashboard showing.
        int[] ids = {R.id.mynetwork, R.id.myearning, R.id.invite, R.id.shopping, R.id.Monthly, R.id.Weekly,
                R.id.promotion, R.id.transactions, R.id.motivational, R.id.tourTravelIncome, R.id.insuranceIncome,
                R.id.about, R.id.terms, R.id.support, R.id.dashboard};
        String[] tags = {"network", "earning", "invite", "shopping", "monthly", "weekly", "promotion", "transaction",
                "Motivational", "Tour_travel", "Insurance", "about", "terms", "support", "dashboard"};
        for (int i = 0; i < ids.length; i++) {
            choose(d, ids[i]);
            Fragment f = d.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(tags[i], f != null && f.isAdded());
            // The notification frame is VISIBLE only on the dashboard screen and INVISIBLE on all
            // others, so with fifteen entries only i == 14 expects VISIBLE.
            assertEquals(tags[i], i == ids.length - 1 ? View.VISIBLE : View.INVISIBLE,
                    d.findViewById(R.id.fl_notification).getVisibility());
        }
        // The video item swaps in nothing: it only toasts, and the dashboard fragment stays added.
        choose(d, R.id.video_section);
        assertEquals("Comming Soon..", ShadowToast.getTextOfLatestToast());
        assertNotNull(d.getSupportFragmentManager().findFragmentByTag("dashboard"));
    }

    @Test
    public void badgeShowsUnreadAndClearsWhenOpened() {
        MainDashboard d = Host.proDashboard();
        TextView count = d.findViewById(R.id.txt_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        // The badge shows the unread count for this dashboard's user, which is two here.
        assertEquals("2", count.getText().toString());
        d.findViewById(R.id.iv_notification).performClick();
        assertEquals(StatusNotificationActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // Opening the notification screen hides the badge.
        assertEquals(View.GONE, count.getVisibility());
        // Returning to the dashboard must not show it again, because the unread count is already
        // spent.
        choose(d, R.id.dashboard);
        assertEquals(View.GONE, count.getVisibility());
    }

    @Test
    public void backAsksBeforeExit() {
        MainDashboard d = Host.proDashboard();
        d.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());
        // Each button click is followed by idling the main looper, so whatever the dialog posts
        // has run before isFinishing is read. The negative button keeps the activity alive.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isFinishing());
        d.onBackPressed();
        // A second back press needs a new dialog; its positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(d.isFinishing());
    }

    @Test
    public void redeemOpensAboveTwoHundred() {
        MainDashboard d = Host.proDashboard();
        // The balance is awaited before redeem is chosen, so the gate judges a loaded balance of
        // 1350, not an empty field.
        waitText(d, R.id.txt_balance, "Pending Balance : Rs 1350");
        choose(d, R.id.redeem);
        assertNotNull(d.getSupportFragmentManager().findFragmentByTag("redeem"));
    }

    @Test
    public void redeemRefusedAtZeroBalance() {
        // This user is made pro and signs in fresh. Host.follow returns the MainDashboard the
        // login started.
        Host.backend.makePro("9000000012");
        Host.login("9000000012", "secret");
        MainDashboard d = Host.follow(MainDashboard.class);
        waitText(d, R.id.txt_balance, "Pending Balance : Rs 0");
        choose(d, R.id.redeem);
        // At a balance of 0 the gate refuses with a toast, adds no redeem fragment and leaves the
        // dashboard in place.
        assertEquals(d.getString(R.string.redeem_not_activated), ShadowToast.getTextOfLatestToast());
        assertNull(d.getSupportFragmentManager().findFragmentByTag("redeem"));
        assertNotNull(d.getSupportFragmentManager().findFragmentByTag("dashboard"));
    }

    @Test
    public void updateAppStatusReportsOnlyMissingOffers() {
        // The package is registered before the dashboard starts, so the sync sees it on the
        // device.
        install("com.example.alpha");
        Host.proDashboard();
        Intent sync = null;
        // Drains every service the app started and keeps the last one aimed at UpdateAppStatus.
        for (Intent i; (i = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            if (UpdateAppStatus.class.getName().equals(i.getComponent().getClassName())) sync = i;
        }
        assertEquals("android.intent.action.SYNC", sync.getAction());
        // Runs the service's work directly with the captured intent. Its report then reaches the
        // backend, which the loop below polls over HTTP.
        Robolectric.buildIntentService(UpdateAppStatus.class, sync).create().handleIntent();
        Host.idleUntil(new Host.Condition() {
            @Override
            public boolean met() {
                // Waits until the backend marks the record with Id 9 as uninstalled ("1"), since
                // that package is absent.
                return "1".equals(uninstalled("9"));
            }
        });
        assertEquals("0", uninstalled("4"));   // com.example.alpha is on the device
    }

    @Test
    public void dashboardShowsBalanceChallengesAndEntries() {
        // Only beta is installed, so only row 1 should read "Already installed".
        install("com.example.beta");
        MainDashboard d = Host.proDashboard();
        waitText(d, R.id.txt_balance, "Pending Balance : Rs 1350");
        // Waits until the adapter holds exactly three rows before reading them.
        ListView list = list(d, 3);
        assertEquals("Alpha Browser|Install", row(list, 0));
        assertEquals("Beta Notes|Already installed", row(list, 1));
        assertEquals("Gamma Music|Install", row(list, 2));
        // Each button must start its own activity, read back in order through Host.nextStarted.
        d.findViewById(R.id.btn_recharge).performClick();
        assertEquals(RechargeActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        d.findViewById(R.id.btn_challenge).performClick();
        assertEquals(ChallengeActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void installFromDashboardRowUpdatesItsStatus() {
        MainDashboard d = Host.proDashboard();
        ListView list = list(d, 3);
        // Tapping row 0 opens details with type 1. Its bundle carries the package name and status
        // 0, and the default of 9 exposes a missing status key.
        Intent details = tap(list, 0);
        assertEquals(1, details.getIntExtra("type", 0));
        Bundle b = details.getBundleExtra("bundle");
        assertEquals("com.example.alpha", b.getString("pkgName"));
        assertEquals(0, b.getInt("status", 9));
        // Builds the details screen from the very intent the row started, then presses install,
        // which must open an ACTION_VIEW intent.
        Robolectric.buildActivity(AppDetailsActivity.class, details).setup().get()
                .findViewById(R.id.btn_install).performClick();
        assertEquals(Intent.ACTION_VIEW, Host.nextStarted().getAction());
        install("com.example.alpha");
        // The package is registered first and then announced, so the receiver that handles the
        // broadcast finds it installed. Idling lets the list redraw row 0 as "Installed - open
        // it".
        packageAdded("com.example.alpha");
        ShadowLooper.idleMainLooper();
        assertEquals("Alpha Browser|Installed - open it", row(list, 0));
    }

    @Test
    public void statusTabsListRecordsAndMessagesOnce() {
        MainDashboard d = Host.proDashboard();
        d.findViewById(R.id.iv_notification).performClick();
        final StatusNotificationActivity s = Robolectric.buildActivity(StatusNotificationActivity.class,
                Host.nextStarted()).setup().get();
        final RecyclerView apps = s.findViewById(R.id.app_status_recycler);
        Host.idleUntil(new Host.Condition() {
            @Override
            public boolean met() {
                // The app list counts as loaded once appListLoaded is 1 and the progress dialog
                // has closed.
                return s.appListLoaded == 1 && !s.progressDialog.isShowing();
            }
        });
        assertEquals("[Alpha Browser, Delta Wallet, Zeta Games]", texts(apps, R.id.tv_app_name).toString());
        TabLayout tabs = s.findViewById(R.id.tab_layout);
        // Selecting the second tab loads the messages, listed here newest first.
        tabs.getTabAt(1).select();
        Host.idleUntil(new Host.Condition() {
            @Override
            public boolean met() {
                return s.msgListLoaded == 1 && !s.progressDialog.isShowing();
            }
        });
        assertEquals("[New weekly apps are live., Your challenge income has been credited., Welcome to JustCash Pro!]",
                texts((RecyclerView) s.findViewById(R.id.message_recycler), R.id.tv_message).toString());
        // Reading the messages leaves the seed user with no unread ones.
        assertEquals(0, Host.backend.unreadCount(Host.SEED_MOBILE));
        // Switching back and forth must not reload. No progress dialog appears, the app list keeps
        // three rows and messageList stays at three entries instead of growing.
        tabs.getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        assertFalse(s.progressDialog.isShowing());
        assertEquals(3, texts((RecyclerView) s.findViewById(R.id.app_status_recycler), R.id.tv_app_name).size());
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertFalse(s.progressDialog.isShowing());
        assertEquals(3, s.messageList.size());
    }

    @Test
    public void statusLeftBeforeAnEmptyAnswerStillSaysNoData() {
        Host.backend.makePro("9000000011");
        Host.login("9000000011", Host.SEED_PASSWORD);
        Host.follow(MainDashboard.class).findViewById(R.id.iv_notification).performClick();
        // The activity is destroyed before the empty answer arrives, yet the no_data toast must
        // still appear, so the answer is handled without the live screen.
        Robolectric.buildActivity(StatusNotificationActivity.class, Host.nextStarted()).create().start().resume()
                .pause().stop().destroy();   // the user leaves before the answer comes
        Host.awaitToast(Host.str(R.string.no_data));
    }

    // ---- the drawer's screens ----

    @Test
    public void networkListsMembersWithLevels() {
        MainDashboard d = Host.proDashboard();
        choose(d, R.id.mynetwork);
        // Two members are expected. Each item's toString carries the level, name, code, mobile
        // number and join date.
        ListView list = list(d, 2);
        assertEquals("Level 1  Second Member (JC1002)\nMobile : 9000000011  Joined : 2024-01-05", item(list, 0));
        assertEquals("Level 2  Third Member (JC1003)\nMobile : 9000000012  Joined : 2024-01-09", item(list, 1));
    }

    @Test
    public void earningAsOfTodayThenAsOfPickedDate() {
        MainDashboard d = Host.proDashboard();
        choose(d, R.id.myearning);
        waitText(d, R.id.txt_earning, "Total Pending Amt : Rs 1350");
        // The earning screen opens dated today in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()),
                ((TextView) d.findViewById(R.id.txt_date)).getText().toString());
        d.findViewById(R.id.txt_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so updateDate(2024, 1, 20) picks 20 February and the
        // label reads "2024-02-20". The pending amount for that date is 1250.
        picker.updateDate(2024, 1, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitText(d, R.id.txt_earning, "Total Pending Amt : Rs 1250");
        assertEquals("2024-02-20", ((TextView) d.findViewById(R.id.txt_date)).getText().toString());
    }

    @Test
    public void inviteSharesReferralId() {
        MainDashboard d = Host.proDashboard();
        choose(d, R.id.invite);
        d.findViewById(R.id.btn_click).performClick();
        // The shared text always ends with the user's referrer id after a blank line.
        assertTrue(shared(Host.nextStarted()).endsWith("\n\nReferrer Id : JC1001"));
    }

    @Test
    public void shoppingOfferShowsInstructionsAndShopNowRecordsIt() {
        MainDashboard d = Host.proDashboard();
        choose(d, R.id.shopping);
        final RecyclerView offers = d.findViewById(R.id.recyclerView);
        Host.idleUntil(new Host.Condition() {
            @Override
            public boolean met() {
                // The offers arrive asynchronously, so the test polls until the adapter holds all
                // three.
                return offers.getAdapter().getItemCount() == 3;
            }
        });
        assertEquals("[Mega Mart, Travel Tix, Book Nook]", texts(offers, R.id.txt_title).toString());
        offers.getChildAt(0).performClick();
        Intent i = Host.nextStarted();
        // Tapping the first offer passes its id, title, URL, one-line text and package name as
        // separate string extras, joined here with "|" for one comparison.
        assertEquals("41|Mega Mart|https://shop.example/megamart|5% cashback on groceries|com.example.megamart",
                i.getStringExtra("id") + "|" + i.getStringExtra("title") + "|" + i.getStringExtra("Url") + "|"
                        + i.getStringExtra("Liner") + "|" + i.getStringExtra("Pkgname"));
        assertTrue(i.getStringExtra("logo").endsWith("/files/logo.png"));
        ShoppingDetailsActivity s = Robolectric.buildActivity(ShoppingDetailsActivity.class, i).setup().get();
        final LinearLayout steps = s.findViewById(R.id.ll_list);
        Host.idleUntil(new Host.Condition() {
            @Override
            public boolean met() {
                // The instruction list has three steps; child 1 holds the second step's text.
                return steps.getChildCount() == 3;
            }
        });
        assertEquals("Buy any item above Rs. 500",
                ((TextView) steps.getChildAt(1).findViewById(R.id.txt_instruction)).getText().toString());
        TextView shop = s.findViewById(R.id.btn_click);
        assertEquals("Shop Now|" + View.VISIBLE, shop.getText() + "|" + shop.getVisibility());
        shop.performClick();
        Intent view = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW + " https://shop.example/megamart", view.getAction() + " " + view.getData());
        // Shop Now opens the offer URL and records status 2 for the offer's package in the local
        // SQLite store.
        assertEquals(2, MyApplication.getInstance().getSqLiteDb().getStatus("com.example.megamart"));

        // The third offer has no instructions, so the screen toasts "No record found" and keeps
        // the Shop Now button hidden.
        offers.getChildAt(2).performClick();
        s = Robolectric.buildActivity(ShoppingDetailsActivity.class, Host.nextStarted()).setup().get();
        Host.idleUntil(new Host.Condition() {
            @Override
            public boolean met() {
                return "No record found".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNotEquals(View.VISIBLE, s.findViewById(R.id.btn_click).getVisibility());
    }

    @Test
    public void monthlyRowsOpenDetailsAsType4() {
        install("com.example.delta");
        MainDashboard d = Host.proDashboard();
        choose(d, R.id.Monthly);
        ListView list = list(d, 2);
        // Delta is installed and shows "Already installed". Its bundle below carries status -1,
        // while the uninstalled weekly row carries 0.
        assertEquals("Delta Wallet|Already installed", row(list, 0));
        assertEquals("Epsilon News|Install", row(list, 1));
        Intent i = tap(list, 0);
        assertEquals(AppDetailsActivity.class.getName(), i.getComponent().getClassName());
        // Monthly rows open AppDetailsActivity with type 4, weekly rows with type 5.
        assertEquals(4, i.getIntExtra("type", 0));
        assertEquals("11|com.example.delta|-1", bundle(i));
    }

    @Test
    public void weeklyRowsOpenDetailsAsType5() {
        MainDashboard d = Host.proDashboard();
        choose(d, R.id.Weekly);
        ListView list = list(d, 2);
        assertEquals("Zeta Games|Install", row(list, 0));
        Intent i = tap(list, 1);
        assertEquals(AppDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(5, i.getIntExtra("type", 0));
        assertEquals("22|com.example.eta|0", bundle(i));
    }

    @Test
    public void promotionSharesTemplateWithReferralId() {
        MainDashboard d = Host.proDashboard();
        choose(d, R.id.promotion);
        ListView list = list(d, 2);
        assertEquals("Earn from home", item(list, 0));
        // Tapping a promotion row shares its template text followed by the referrer id.
        assertEquals("Book trips with the credit you earn on JustCash Pro.\n\nReferrer Id : JC1001", shared(tap(list, 1)));
    }

    // ---- helpers ----

    private static String bundle(Intent i) {
        Bundle b = i.getBundleExtra("bundle");
        // Joins id, package name and status. The default of 9 shows up only when the status key is
        // missing.
        return b.getString("id") + "|" + b.getString("pkgName") + "|" + b.getInt("status", 9);
    }

    /**
     * Fires the drawer item as a menu action, then idles so the fragment transaction commits
     * before callers look it up by tag.
     */
    private static void choose(MainDashboard d, int id) {
        ((NavigationView) d.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    private static void waitText(final MainDashboard d, final int id, final String text) {
        Host.idleUntil(new Host.Condition() {
            @Override
            public boolean met() {
                // Polls until the field equals the text exactly, so a partly built string never
                // passes.
                return ((TextView) d.findViewById(id)).getText().toString().equals(text);
            }
        });
    }

    private static ListView list(MainDashboard d, final int rows) {
        final ListView list = d.findViewById(R.id.listView);
        Host.idleUntil(new Host.Condition() {
            @Override
            public boolean met() {
                // The adapter may still be null while the answer is pending. Only an exact row
                // count ends the wait.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    private static Intent tap(ListView list, int i) {
        // Builds a fresh row view for position i to pass as the clicked view. Each tap must start
        // an activity, or Host.nextStarted has nothing to return.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return Host.nextStarted();
    }

    private static String item(ListView list, int i) {
        // Relies on the adapter item's toString, which the screens under test fill with the row's
        // full text.
        return list.getAdapter().getItem(i).toString();
    }

    /** The text of the ACTION_SEND chooser the app started. */
    private static String shared(Intent chooser) {
        // Checks that the app wrapped an ACTION_SEND intent in a chooser, and returns only the
        // inner text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String row(ListView list, int i) {
        // Inflates a new row view instead of reading a laid-out child, so rows are readable
        // without measuring the list.
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.txt_title)).getText() + "|"
                + ((TextView) v.findViewById(R.id.txt_status)).getText();
    }

    private static List<String> texts(RecyclerView r, int id) {
        // A RecyclerView creates child views only after it is measured and laid out. The fixed
        // 1080 by 5000 size is large enough for the few rows these tests expect.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 5000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < r.getChildCount(); i++) {
            out.add(((TextView) r.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Registers the package with Robolectric's package manager, so the app's installed checks
        // find it.
        shadowOf(Host.app().getPackageManager()).installPackage(info);
    }

    /**
     * The system's package-added broadcast, handed to the receivers the manifest registers: Robolectric registers
     * them with their actions only (their data scheme dropped), so app.sendBroadcast with package data reaches none.
     */
    private static void packageAdded(String pkg) {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        for (BroadcastReceiver r : shadowOf(Host.app()).getReceiversForIntent(added)) r.onReceive(Host.app(), added);
    }

    /** The backend's IsUninstall flag of the seed user's install record, read over its own HTTP path. */
    private static String uninstalled(String id) {
        // Reads the whole body as one token, since "\\A" matches only at the start of input. Then
        // it scans the "Msg" array for the matching Id.
        try (InputStream in = new URL(Host.backend.baseUrl() + "/app_install.aspx?mobileno=" + Host.SEED_MOBILE).openStream()) {
            JSONArray rows = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("Msg");
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).getString("Id").equals(id)) return rows.getJSONObject(i).getString("IsUninstall");
            }
            // Returns null when no record has that Id.
            return null;
        } catch (Exception e) {
            // Any network or JSON failure fails the test outright instead of returning a
            // misleading value.
            throw new AssertionError(e);
        }
    }
}
