/*
 * Robolectric tests that drive the challenge flow through real screens. The dashboard opens
 * ChallengeActivity, rows open AppDetailsActivity, simulated package-added broadcasts reach the
 * manifest receiver, and TimerService runs while the main looper's clock is advanced. Progress is
 * read straight from the app's SQLiteDb through db(). The private helpers chain together: loaded
 * waits for the rows, installed runs install and then the broadcast, and completeAll repeats the
 * whole path for each app before one minute of looper time.
 */
package com.lanleren.justcashpro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanleren.justcashpro.Activity.AppDetailsActivity;
import com.lanleren.justcashpro.Activity.ChallengeActivity;
import com.lanleren.justcashpro.Activity.Dialog;
import com.lanleren.justcashpro.Activity.MainDashboard;
import com.lanleren.justcashpro.Activity.ShoppingDetailsActivity;
import com.lanleren.justcashpro.Activity.Splash;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.helper.TimerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ChallengeActivity, AppDetailsActivity, tracking, and Dashboard's list kept up to date. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    /**
     * Package names of the three challenge rows in list order, so a row index is also an index
     * into PKG.
     */
    private static final String[] PKG = {"com.example.alpha", "com.example.beta", "com.example.gamma"};
    private static final String MEMBER = "9000000011";
    /**
     * Set by the create listener so tests can inspect the player that ChallengeActivity builds.
     */
    private MediaPlayer player;

    @Before
    public void setUp() {
        Host.startBackend();
        // Registers the raw audio resource with a duration of 65,000 ms so the player can prepare.
        // That is 1 minute 5 seconds, which the timer label shows as "1:5".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.lanleren.justcashpro/"
                + R.raw.audio), new ShadowMediaPlayer.MediaInfo(65000, 0));
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
                player = mp;
            }
        });
    }

    @Test
    public void welcomeThenListWithStatusesAndRemainingCount() {
        // The package is on the device before the screen opens, so row 2 reads "Already
        // installed".
        installOnDevice(PKG[2]);
        ChallengeActivity c = open(Host.proDashboard());
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome", shadowOf(welcome).getTitle().toString());
        // The list adapter stays unset until the welcome dialog is accepted.
        assertNull(list(c).getAdapter());
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView lv = rows(c);
        assertEquals("Alpha Browser", text(lv, 0, R.id.txt_title));
        assertEquals("Install", text(lv, 0, R.id.txt_status));
        assertEquals("Already installed", text(lv, 2, R.id.txt_status));
        assertEquals("You have to install 3 of 4 apps.", remaining(c));
    }

    @Test
    public void sponsorDialogShowsSponsorAndCallsWithPermission() {
        // A pro member logs in, so the challenge screen is reached from a fresh dashboard and the
        // sponsor dialog has data to show.
        Host.backend.makePro(MEMBER);
        Host.login(MEMBER, Host.SEED_PASSWORD);
        ChallengeActivity c = open(Host.follow(MainDashboard.class));
        c.findViewById(R.id.iv_sponsor).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Id : JC1001", ((TextView) d.findViewById(R.id.txt_id)).getText().toString());
        assertEquals("Name : Seed Sponsor", ((TextView) d.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Mobile : 9000000010", ((TextView) d.findViewById(R.id.txt_mobile)).getText().toString());
        d.findViewById(R.id.ll_dial).performClick();
        // Without CALL_PHONE granted, the dial row only shows a toast and starts nothing.
        assertEquals("Please give permission first...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        d.findViewById(R.id.ll_dial).performClick();
        Intent call = Host.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000010", call.getDataString());
    }

    @Test
    public void audioGuidePlaysPausesAndIsReleasedOnLeaving() {
        Host.proDashboard().findViewById(R.id.btn_challenge).performClick();
        // Built by hand instead of through Host.follow so the controller can later drive pause,
        // stop and destroy.
        ActivityController<ChallengeActivity> screen =
                Robolectric.buildActivity(ChallengeActivity.class, Host.nextStarted()).setup();
        ChallengeActivity c = screen.get();
        ImageView play = c.findViewById(R.id.iv_play);
        assertEquals("00:00 / 1:5", ((TextView) c.findViewById(R.id.txt_timer)).getText().toString());
        play.performClick();
        // The first tap starts playback and switches the icon to pause; the next tap reverses
        // both.
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        screen.pause().stop().destroy();   // the user leaves while it plays
        // One second of looper time lets any pending label update run before the player's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // A next task time of ZERO means the main looper has nothing queued, so the periodic timer
        // update was removed when the screen was destroyed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());   // its updater stopped
    }

    @Test
    public void tappedAppOpensDetailsAndInstallStartsTracking() {
        ChallengeActivity c = loaded(Host.proDashboard());
        Intent details = tap(c, 0);
        // Using 9 as the default shows that a status of 0 was actually put in the bundle and not
        // just defaulted.
        assertEquals(1, details.getIntExtra("type", 0));
        Bundle b = details.getBundleExtra("bundle");
        assertEquals(PKG[0], b.getString("pkgName"));
        assertEquals(0, b.getInt("status", 9));
        AppDetailsActivity a = Robolectric.buildActivity(AppDetailsActivity.class, details).setup().get();
        a.findViewById(R.id.btn_install).performClick();
        Intent view = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.alpha", view.getDataString());
        // The install tap writes status 1 before the store is opened, and the details screen then
        // finishes.
        assertEquals(1, db(PKG[0]));
        assertTrue(a.isFinishing());
    }

    @Test
    public void detailsOfAnAppInstalledBeforeOrUnderWaySayWhereItStands() {
        installOnDevice(PKG[2]);
        MainDashboard d = Host.proDashboard();
        ChallengeActivity c = loaded(d);
        AppDetailsActivity a = Robolectric.buildActivity(AppDetailsActivity.class, tap(c, 2)).setup().get();
        a.findViewById(R.id.btn_install).performClick();
        // A package found on the device without a row is refused, and no row is created for it.
        assertEquals("This app was installed before the challenge, it does not count.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(0, MyApplication.getInstance().getSqLiteDb().isExists(PKG[2]));
        install(c, 0);
        // A fresh ChallengeActivity, so the row status is read back from the database rather than
        // from the earlier list.
        ChallengeActivity again = open(d);
        rows(again);
        a = Robolectric.buildActivity(AppDetailsActivity.class, tap(again, 0)).setup().get();
        a.findViewById(R.id.btn_install).performClick();
        // With status already 1, the store is not opened again and the status stays 1.
        assertEquals("Install started: install the app from the store.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(1, db(PKG[0]));
    }

    @Test
    public void installedAppOpenedForAMinuteIsCompleted() {
        MainDashboard d = Host.proDashboard();
        ChallengeActivity c = loaded(d);
        installed(c, 0);
        assertEquals(2, db(PKG[0]));
        assertEquals("Installed - open it", text(rows(c), 0, R.id.txt_status));
        ListView dashList = d.findViewById(R.id.listView);
        // The dashboard's own list shows the new status without being reopened.
        assertEquals("Installed - open it", text(dashList, 0, R.id.txt_status));
        Dialog dialog = Host.follow(Dialog.class);
        assertEquals(PKG[0], dialog.getIntent().getStringExtra("pckName"));
        Intent timer = openFromDialog();
        assertEquals(3, db(PKG[0]));
        // startCommand(0, 1) passes flags 0 and startId 1.
        Robolectric.buildService(TimerService.class, timer).create().startCommand(0, 1);
        // At 59 s the job has not run yet; the final second crosses the 60,000 ms delay, and the
        // status moves from 3 to 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(3, db(PKG[0]));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, db(PKG[0]));
        // One of three completed apps is not enough to show the completion panel.
        assertEquals(View.GONE, c.findViewById(R.id.ll_challengeComplete).getVisibility());
        ChallengeActivity again = open(d);
        assertEquals("Completed", text(rows(again), 0, R.id.txt_status));
        // A completed app leaves the remaining count, so 3 of 4 becomes 2 of 4.
        assertEquals("You have to install 2 of 4 apps.", remaining(again));
    }

    @Test
    public void installBroadcastTracksOnlyFreshInstallsOfAppsStartedHere() {
        ChallengeActivity c = loaded(Host.proDashboard());
        installOnDevice(PKG[1]);
        // PKG[1] has no row, so the receiver ignores it and starts no Dialog.
        added(PKG[1], false); // never tapped: not tracked
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals("Install", text(rows(c), 1, R.id.txt_status));
        installed(c, 0);
        Host.follow(Dialog.class);
        Robolectric.buildService(TimerService.class, openFromDialog()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // With EXTRA_REPLACING true, the receiver must leave the completed row at 4 instead of
        // setting it back to 2.
        added(PKG[0], true); // the store updates the completed app
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(4, db(PKG[0]));
    }

    @Test
    public void lastAppCompletedShowsPanelAndNextGoesToDashboard() {
        ChallengeActivity c = loaded(Host.proDashboard());
        // All three apps are completed within one minute of looper time, and the state-2 broadcast
        // then swaps the list for the panel.
        completeAll(c);
        assertEquals(View.VISIBLE, c.findViewById(R.id.ll_challengeComplete).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.rl_challenges).getVisibility());
        c.findViewById(R.id.btn_next).performClick();
        assertNotNull(Host.follow(MainDashboard.class));
        assertTrue(c.isFinishing());
    }

    @Test
    public void refreshWaitsForAllAppsAndACompletedChallengeIsSentOnReload() {
        MainDashboard d = Host.proDashboard();
        ChallengeActivity c = loaded(d);
        c.findViewById(R.id.iv_refresh).performClick();
        // Draining the looper after refresh shows that refresh starts nothing while apps are still
        // open.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        completeAll(c);
        ChallengeActivity again = open(d); // the panel hides the refresh button; the reload sends it
        Host.follow(MainDashboard.class);
        // Reopening after completion shows the thank-you text and sends the user back to the
        // dashboard.
        assertEquals("Thank you for installing the apps.", remaining(again));
        assertTrue(again.isFinishing());
        // A new launch from Splash finds the challenge done, so the dashboard hides the challenge
        // button.
        Robolectric.buildActivity(Splash.class).setup();
        MainDashboard next = Host.follow(MainDashboard.class);
        assertEquals(View.GONE, next.findViewById(R.id.btn_challenge).getVisibility());
    }

    @Test
    public void reloadKeepsTheChallengesProgressDropsOtherRowsAndCountsOnlyCompleted() {
        MainDashboard d = Host.proDashboard();
        ChallengeActivity c = loaded(d);
        installed(c, 0);
        Host.follow(Dialog.class).finish();
        // Row 1 only reaches status 1, because no package-added broadcast follows.
        install(c, 1);
        // Shop Now leaves a row for a package outside the challenge, checked below at status 2.
        shopNow(d);
        menu(d, R.id.dashboard);
        assertEquals(2, db("com.example.megamart"));
        ChallengeActivity again = open(d);
        ListView lv = rows(again);
        assertEquals("Installed - open it", text(lv, 0, R.id.txt_status));
        assertEquals("Install started", text(lv, 1, R.id.txt_status));
        assertEquals("Install", text(lv, 2, R.id.txt_status));
        assertEquals("You have to install 3 of 4 apps.", remaining(again));
        // Reloading removed the row whose package is not in the challenge list.
        assertEquals(0, MyApplication.getInstance().getSqLiteDb().isExists("com.example.megamart"));
        assertEquals(2, db(PKG[0])); // the reload's clean-up kept them
        assertEquals(1, db(PKG[1]));
    }

    // ---- journeys through the app's screens ----

    /** Dashboard's challenge button opens ChallengeActivity. */
    private static ChallengeActivity open(MainDashboard d) {
        d.findViewById(R.id.btn_challenge).performClick();
        return Host.follow(ChallengeActivity.class);
    }

    /** Opens ChallengeActivity, accepts the welcome dialog and waits for the list. */
    private static ChallengeActivity loaded(MainDashboard d) {
        ChallengeActivity c = open(d);
        // The latest alert dialog is the welcome that open() brought up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rows(c);
        return c;
    }

    private static ListView list(ChallengeActivity c) {
        return c.findViewById(R.id.listView);
    }

    private static ListView rows(ChallengeActivity c) {
        final ListView lv = list(c);
        Host.idleUntil(new Host.Condition() {
            @Override
            public boolean met() {
                // Three is the length of PKG. The adapter is null until loading ends, so both
                // checks are needed.
                return lv.getAdapter() != null && lv.getAdapter().getCount() == 3;
            }
        });
        return lv;
    }

    private static String text(ListView lv, int row, int id) {
        // Builds a fresh row with no convertView, so the text reflects the adapter's current data
        // rather than a row on screen.
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
    }

    private static String remaining(ChallengeActivity c) {
        return ((TextView) c.findViewById(R.id.txt_remaining)).getText().toString();
    }

    private static int db(String pkg) {
        return MyApplication.getInstance().getSqLiteDb().getStatus(pkg);
    }

    /** Taps a row; returns the AppDetailsActivity intent it started. */
    private static Intent tap(ChallengeActivity c, int row) {
        ListView lv = list(c);
        // performItemClick is given a row view built straight from the adapter; the position and
        // id are both the row index, matching getItemId.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        Intent i = Host.nextStarted();
        assertEquals(AppDetailsActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Tap, then the details screen's install button (the store link it opens is taken). */
    private static void install(ChallengeActivity c, int row) {
        Robolectric.buildActivity(AppDetailsActivity.class, tap(c, row)).setup().get()
                .findViewById(R.id.btn_install).performClick();
        // Takes the store intent from the queue so later nextStarted calls see the next start.
        assertEquals(Intent.ACTION_VIEW, Host.nextStarted().getAction());
    }

    /** Install started from the app, then the system installs the package and says so. */
    private static void installed(ChallengeActivity c, int row) {
        install(c, row);
        installOnDevice(PKG[row]);
        added(PKG[row], false);
    }

    /** The system's package-added broadcast (replacing: an update of an installed app). */
    private static void added(String pkg, boolean replacing) {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        added.putExtra(Intent.EXTRA_REPLACING, replacing);
        // The system resolves the manifest's receivers by their filter (Robolectric registers them by action
        // only, so an intent with data would reach none of them) and delivers to each.
        List<ResolveInfo> receivers = Host.app().getPackageManager().queryBroadcastReceivers(added, 0);
        // Exactly one manifest receiver must match the package-added filter.
        assertEquals(1, receivers.size());
        for (ResolveInfo r : receivers) {
            Host.app().sendBroadcast(new Intent(added).setClassName(r.activityInfo.packageName, r.activityInfo.name));
        }
        // Drains the main looper so the receiver, and any activity it starts, run before the
        // helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device has the package, with a launcher activity. */
    private static void installOnDevice(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(Host.app().getPackageManager()).installPackage(info);
        // A launcher entry lets the Dialog's launch of the package resolve to an ACTION_MAIN
        // intent.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    /** OK on the Dialog activity's alert: the app is launched; returns the TimerService intent it started. */
    private static Intent openFromDialog() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Launching the challenge app is the first activity started.
        assertEquals(Intent.ACTION_MAIN, Host.nextStarted().getAction());
        Intent timer;
        do { // the services the dashboard started before are taken on the way
            timer = shadowOf(Host.app()).getNextStartedService();
        } while (!TimerService.class.getName().equals(timer.getComponent().getClassName()));
        return timer;
    }

    /** Every app: tapped, installed, opened from Dialog, TimerService run, one minute. */
    private static void completeAll(ChallengeActivity c) {
        for (int row = 0; row < PKG.length; row++) {
            // Rows at status 2 or above are skipped, so the helper can run after partial progress.
            if (db(PKG[row]) < 2) {
                installed(c, row);
                Host.follow(Dialog.class);
                Robolectric.buildService(TimerService.class, openFromDialog()).create().startCommand(0, 1);
            }
        }
        // One minute covers every TimerService job, since all were scheduled at almost the same
        // looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    private static void menu(MainDashboard d, int item) {
        ((NavigationView) d.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drawer's Shopping, first offer, Shop Now. */
    private static void shopNow(MainDashboard d) {
        menu(d, R.id.shopping);
        final RecyclerView rv = d.findViewById(R.id.recyclerView);
        Host.idleUntil(new Host.Condition() {
            @Override
            public boolean met() {
                return rv.getAdapter().getItemCount() > 0;
            }
        });
        // The RecyclerView creates no view holders until it is measured and laid out, so a fixed
        // 480x800 pass comes before the first row is tapped.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShoppingDetailsActivity s = Host.follow(ShoppingDetailsActivity.class);
        s.findViewById(R.id.btn_click).performClick();
        assertEquals(Intent.ACTION_VIEW, Host.nextStarted().getAction());
    }
}
