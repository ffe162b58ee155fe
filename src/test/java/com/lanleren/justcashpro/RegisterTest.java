/*
 * Drives registration from the login screen's register button against a fresh BackendStub. Each
 * attempt fills the form, waits for the OTP dialog, then submits the code the BackendStub last
 * sent to that number. Success leads to the pro-code alert and CodeEnterActivity. Refusals come
 * back as alerts or toasts, with the screen still usable for another try. Device identity comes
 * from Host, so tests change the Wi-Fi address or the device id between attempts to reach the
 * same-network and duplicate-device refusals.
 */
package com.lanleren.justcashpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.lanleren.justcashpro.Activity.CodeEnterActivity;
import com.lanleren.justcashpro.Activity.MainActivity;
import com.lanleren.justcashpro.Activity.Register;
import com.lanleren.justcashpro.Activity.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.lanleren.justcashpro.Host.SEED_MOBILE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * A number the server doesn't know yet, so it can register.
     */
    private static final String MOBILE = "9000000099";

    @Before
    public void setUp() {
        Host.startBackend();
    }

    /** Splash, the login screen, its register button. */
    private static Register registerScreen() {
        Host.readyDevice();
        Robolectric.buildActivity(Splash.class).setup();
        Host.follow(MainActivity.class).findViewById(R.id.btn_register).performClick();
        return Host.follow(Register.class);
    }

    private static void fill(Register r, String mobile, String referrer) {
        // values[i] goes into ids[i]; the user id stays empty on every fill, and an empty referrer
        // makes the form incomplete.
        String[] values = {"", "New Member", mobile, "pass123", referrer};
        int[] ids = {R.id.et_userId, R.id.et_name, R.id.et_number, R.id.et_password, R.id.et_referrer};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) r.findViewById(ids[i])).setText(values[i]);
        }
        r.findViewById(R.id.btn_register).performClick();
    }

    /** Fills the form, asks for the OTP and returns the OTP dialog. */
    private static Dialog askOtp(Register r, String mobile, String referrer) {
        fill(r, mobile, referrer);
        // The OTP dialog is recognised by its et_otp field, since another dialog may be the latest
        // one first.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_otp) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void submit(Dialog otp, String code) {
        ((EditText) otp.findViewById(R.id.et_otp)).setText(code);
        otp.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void registerWithOtpThenProCode() {
        Register register = registerScreen();
        Dialog otp = askOtp(register, MOBILE, "JC1001");
        // lastOtp gives the code the BackendStub sent to this number, as the user would read it.
        submit(otp, Host.backend.lastOtp(MOBILE));
        AlertDialog alert = Host.alert();
        assertEquals(Host.str(R.string.need_to_enter_code), Host.message(alert));
        // The OTP dialog closes once registration succeeds.
        assertFalse(otp.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // nextStarted rather than follow, so the same intent can be handed back to Register as a
        // result.
        Intent code = Host.nextStarted();
        assertEquals(CodeEnterActivity.class.getName(), code.getComponent().getClassName());
        assertEquals(MOBILE, code.getStringExtra("mobile_no"));
        // the user leaves the code screen: asked to enter it again
        shadowOf(register).receiveResult(code, Activity.RESULT_CANCELED, null);
        // A cancelled result brings a second alert asking for a valid pro code.
        AlertDialog again = Host.alert();
        assertEquals(Host.str(R.string.enter_valid_pro_code), Host.message(again));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.follow(CodeEnterActivity.class);
    }

    /** Each refusal of the registration, shown with its message. */
    @Test
    public void registrationRefusals() {
        Register register = registerScreen();
        // Every refusal reuses the same Register screen, so it must stay usable after each alert.
        assertEquals(Host.str(R.string.mobile_already_registered), refusal(register, SEED_MOBILE, "JC1001"));
        assertEquals(Host.str(R.string.invalid_sponsor), refusal(register, MOBILE, "JC9999"));
        Host.wifiAddress("198.51.100.10");   // the network the seeded user registered from
        assertEquals(Host.str(R.string.similar_ip_address), refusal(register, MOBILE, "JC1001"));
        // A new address again, so only the device id clashes next.
        Host.wifiAddress("192.0.2.77");
        TelephonyManager tm = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("350000000000010");   // the seeded user's device
        assertEquals(Host.str(R.string.duplicate_imei), refusal(register, MOBILE, "JC1001"));
    }

    private static String refusal(Register r, String mobile, String referrer) {
        // The OTP is right each time, so the refusal comes from the registration itself.
        submit(askOtp(r, mobile, referrer), Host.backend.lastOtp(mobile));
        AlertDialog alert = Host.alert();
        // The alert is dismissed before its text is read, which leaves the screen free for the
        // next attempt.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return Host.message(alert);
    }

    @Test
    public void missingFieldWrongOrExpiredOtpRefused() {
        Register register = registerScreen();
        // An empty referrer, so the form is refused during the click with a toast.
        fill(register, MOBILE, "");
        assertEquals("Enter all mandatory details.", ShadowToast.getTextOfLatestToast());
        Dialog otp = askOtp(register, MOBILE, "JC1001");
        String code = Host.backend.lastOtp(MOBILE);
        // Adding a digit makes the code wrong.
        submit(otp, code + "0");
        Host.awaitToast("Invalid OTP");
        Host.backend.expireOtp(MOBILE);
        // The right code, but after it expired.
        submit(otp, code);
        Host.awaitToast("OTP Expired");
        // The OTP dialog stays open after both refusals so the user can try again.
        assertTrue(otp.isShowing());
    }
}
