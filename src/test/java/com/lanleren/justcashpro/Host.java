/*
 * Drives the app end to end from tests. It starts a BackendStub and points the app's server
 * property at it, prepares the emulated device, and walks screens by clicking views and following
 * the intents the app fires. Most helpers wait through idleUntil, which pumps the main looper and
 * polls a condition, so answers made on other threads reach the screen before a check. The static
 * backend, alert and started fields carry state between calls within one test, and startBackend
 * must run before any login so the app uses the new address.
 */
package com.lanleren.justcashpro;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanleren.justcashpro.Activity.MainActivity;
import com.lanleren.justcashpro.Activity.MainDashboard;
import com.lanleren.justcashpro.Activity.Splash;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.stub.BackendStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for runs and tests under Robolectric: the backend stand-in, the permission the app asks
 * for, the device's IMEI, the main looper that Volley answers arrive on, and the activities the app starts.
 * It never sets the app's own state.
 */
public final class Host {
    /**
     * The device id readyDevice gives the emulated phone; RegisterTest sets a different one to
     * reach the duplicate-device refusal.
     */
    public static final String IMEI = "356938035643809";
    public static final String SEED_MOBILE = "9000000010";
    public static final String SEED_PASSWORD = "secret";
    /**
     * Shared by every helper and test and replaced by startBackend, so it is read only after the
     * test's own setUp has run.
     */
    public static BackendStub backend;

    private Host() {
    }

    /** A fresh backend stand-in on a free loopback port, with the app's server setting pointed at it. */
    public static BackendStub startBackend() {
        // Stops the previous test's server so no earlier instance keeps answering.
        if (backend != null) {
            backend.stop();
        }
        backend = BackendStub.start(0);
        // Set before any activity is built, since the app looks up its server through this
        // property.
        System.setProperty(MyApplication.SERVER_PROPERTY, backend.baseUrl());
        return backend;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants READ_PHONE_STATE, gives the device an IMEI and a Wi-Fi address. */
    public static void readyDevice() {
        // Granted first, so the app may read the device id that is set next.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(IMEI);
        // A default address; RegisterTest swaps it through wifiAddress to reach the same-network
        // refusal.
        wifiAddress("192.0.2.10");
    }

    public static void wifiAddress(String ip) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        try {
            // getByName on a literal address only parses it, so the catch fires only on a
            // malformed string from a test.
            shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        } catch (UnknownHostException e) {
            throw new AssertionError(e);
        }
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** From the app's start: Splash, the login screen, then Splash again with the logged-in user. */
    public static Splash login(String mobile, String password) {
        readyDevice();
        // setup takes Splash through create, start and resume, so it starts MainActivity, which
        // follow picks up.
        Robolectric.buildActivity(Splash.class).setup();
        MainActivity login = follow(MainActivity.class);
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The click only sends the request; follow then idles until the answer arrives and Splash
        // is started again.
        login.findViewById(R.id.btn_login).performClick();
        return follow(Splash.class);
    }

    /** The seeded user, made pro on the backend stand-in by the test's own call, logged in to the dashboard. */
    public static MainDashboard proDashboard() {
        // Must come before login, since a user not made pro is sent to the pro-code screen
        // instead, as LoginTest shows.
        backend.makePro(SEED_MOBILE);
        login(SEED_MOBILE, SEED_PASSWORD);
        return follow(MainDashboard.class);
    }

    public interface Condition {
        boolean met();
    }

    /** Idles the main looper until the condition holds (Volley answers and app threads run meanwhile). */
    public static void idleUntil(Condition condition) {
        // Fifteen seconds of wall time, not looper time, because answers come from real sockets
        // and threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs every task already posted to the main looper, including responses delivered
            // there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            // Checked after the condition, so a final idle still gets its chance; a condition that
            // never holds fails the test instead of hanging it.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the app");
            }
            try {
                // The short sleep gives background threads time before the looper is idled again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The dialog alert last returned, so the next call waits for a different AlertDialog rather
     * than returning the same one twice.
     */
    private static Dialog alert;

    /** Waits for a new alert (the app's support AlertDialogs) to show and returns it. */
    public static AlertDialog alert() {
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Progress dialogs and other Dialog kinds are skipped, as is a latest dialog that
                // is no longer showing.
                return d instanceof AlertDialog && d != alert && d.isShowing();
            }
        });
        alert = ShadowDialog.getLatestDialog();
        return (AlertDialog) alert;
    }

    public static String str(int id) {
        return app().getString(id);
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits until the latest toast shows that text. */
    public static void awaitToast(final String text) {
        try {
            idleUntil(new Condition() {
                @Override
                public boolean met() {
                    return text.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } catch (AssertionError e) {
            // Rethrown with the latest toast's text, so a failure shows what the app did say.
            throw new AssertionError("no toast \"" + text + "\"; latest: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static Intent started;

    /** Waits for the app to start an activity and returns its intent. */
    public static Intent nextStarted() {
        started = null;
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                // getNextStartedActivity removes the intent from the queue, so each started
                // activity is returned once, in order.
                started = shadowOf(app()).getNextStartedActivity();
                return started != null;
            }
        });
        return started;
    }

    /** Waits for the app to start an activity of that class, and runs it as the system would. */
    public static <T extends Activity> T follow(Class<T> cls) {
        Intent intent = nextStarted();
        // A null component means an implicit intent, such as a link to view, which can't be built
        // as an activity here.
        if (intent.getComponent() == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but the app started " + intent);
        }
        // Building with the app's own intent lets the activity read its extras as it would when
        // the system starts it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
