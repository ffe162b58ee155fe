/*
 * Robolectric tests that drive the Splash launch activity through each start-up branch, checking
 * the result through dialogs, toasts, permission requests, started activities and services, and
 * the backend's recorded state. The branches covered are the phone-state permission, network and
 * device-id refusals, and login outcomes: pro dashboard, blocked user, refused pro code, and push
 * registration. The backend is started afresh before every test, and several tests change its
 * users before Splash runs. Host.alert and Host.follow consume what Splash shows or starts, so
 * each test reads them in the order Splash produces them.
 */
package com.lanleren.justcashpro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;

import com.google.android.gms.iid.InstanceID;
import com.lanleren.justcashpro.Activity.CodeEnterActivity;
import com.lanleren.justcashpro.Activity.MainActivity;
import com.lanleren.justcashpro.Activity.Splash;
import com.lanleren.justcashpro.app.MyApplication;
import com.lanleren.justcashpro.app.RegistrationIntentService;
import com.lanleren.justcashpro.helper.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static com.lanleren.justcashpro.Host.SEED_MOBILE;
import static com.lanleren.justcashpro.Host.SEED_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() {
        Host.startBackend();
    }

    @Test
    public void newUserGoesToLogin() {
        // Called before Splash is built, so no permission request shows up here, unlike
        // askedPermissionThenGrantedProceeds.
        Host.readyDevice();
        Robolectric.buildActivity(Splash.class).setup();
        Host.follow(MainActivity.class);
    }

    @Test
    public void askedPermissionThenGrantedProceeds() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please give this permissions"));
        // The shadow records the request instead of showing a system prompt, so the test reads
        // back the code and permissions Splash asked for.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // Consumes the started permission screen so that Host.follow below sees the activity
        // Splash starts next.
        shadowOf(Host.app()).getNextStartedActivity();   // the system's permission screen
        Host.readyDevice();   // the user grants it
        // Robolectric does not answer a permission request by itself, so the test calls the
        // callback with the recorded request code, as the system would.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.follow(MainActivity.class);
    }

    @Test
    public void deniedPermissionClosesWithoutAskingAgain() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});   // the user denies it
        // The same request object is still the latest one, which proves Splash did not ask again
        // after the denial.
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noNetworkOrNoImeiRefused() {
        Host.readyDevice();
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are detailed state, network type, subtype, availability and state; a
        // DISCONNECTED state is what makes Splash show the network alert.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        AlertDialog alert = Host.alert();
        assertTrue(Host.message(alert).startsWith("Network connection unavailable"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(splash::isFinishing);

        // Second case on a fresh Splash, because the first has finished. The network is connected
        // again, so only the null device id can cause the refusal.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(Host.str(R.string.not_allowed), Host.message(Host.alert()));
    }

    @Test
    public void proUserReachesDashboardWithUnreadCount() {
        int unread = Host.backend.unreadCount(SEED_MOBILE);
        // Guards the next check: with no unread messages, a count of 0 would prove little.
        assertTrue(unread > 0);
        // A default of -1 makes a missing "count" extra fail, rather than pass as 0.
        assertEquals(unread, Host.proDashboard().getIntent().getIntExtra("count", -1));
    }

    @Test
    public void blockedUserAfterChallengeRefused() {
        // Both changes are made on the backend before login, so Splash sees a user who has
        // finished the challenge but is no longer active.
        Host.backend.completeChallenge(SEED_MOBILE);
        Host.backend.block(SEED_MOBILE);
        Splash splash = Host.login(SEED_MOBILE, SEED_PASSWORD);
        AlertDialog alert = Host.alert();
        assertEquals(Host.str(R.string.logout_blocked), Host.message(alert));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(splash::isFinishing);
    }

    @Test
    public void refusedProCodeAsksAgainOrCloses() {
        Splash splash = Host.login(SEED_MOBILE, SEED_PASSWORD);
        // Accepts the first pro-code alert, which opens the code screen; that intent is kept so
        // the cancelled results can be delivered for it.
        Host.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent code = Host.nextStarted();
        shadowOf(splash).receiveResult(code, Activity.RESULT_CANCELED, null);   // the user leaves the code screen
        AlertDialog again = Host.alert();
        assertEquals(Host.str(R.string.enter_valid_pro_code), Host.message(again));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.follow(CodeEnterActivity.class);
        // A second cancel shows the alert again; this time its negative button closes Splash
        // instead of reopening the code screen.
        shadowOf(splash).receiveResult(code, Activity.RESULT_CANCELED, null);
        Host.alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(splash::isFinishing);
    }

    @Test
    public void pushRegistrationOnLoginStoresTodayAndToken() throws Exception {
        Host.login(SEED_MOBILE, SEED_PASSWORD);
        // Login alone must start RegistrationIntentService, because the session holds no earlier
        // registration date.
        Intent intent = shadowOf(Host.app()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        RegistrationIntentService service = Robolectric.buildIntentService(RegistrationIntentService.class, intent)
                .create().get();
        // onHandleIntent is protected and not run by create(), so it is invoked by reflection with
        // the intent Splash sent.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        final SessionManager session = MyApplication.getInstance().getSessionManager();
        // Waits for the date to appear instead of expecting it as soon as onHandleIntent returns.
        Host.idleUntil(() -> session.getKeyGcmUpdatedDate() != null);
        assertEquals(daysAgo(0), session.getKeyGcmUpdatedDate());
        // The backend must hold the same token the service obtained from InstanceID with these
        // arguments.
        assertEquals(InstanceID.getInstance(service).getToken("", "GCM", null), Host.backend.token(SEED_MOBILE));
        Host.alert();   // Splash's own answer (pro code) has come too
    }

    @Test
    public void pushRegistrationRenewedOnlyAfterSevenDays() {
        SessionManager session = MyApplication.getInstance().getSessionManager();
        session.setKeyGcmUpdatedDate(daysAgo(2));   // stands for a push registration done 2 days ago
        Host.login(SEED_MOBILE, SEED_PASSWORD);
        // Two days is too recent, so login starts no registration service.
        assertNull(shadowOf(Host.app()).getNextStartedService());
        Host.alert();
        // the app started again, the last push registration having been done 8 days ago
        session.setKeyGcmUpdatedDate(daysAgo(8));
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        Host.alert();
    }

    /**
     * Gives the date a given number of days before now, in the dd-MM-yyyy form the session stores;
     * for example, 0 gives today and 8 gives the date eight days back.
     */
    private static String daysAgo(int days) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
    }
}
