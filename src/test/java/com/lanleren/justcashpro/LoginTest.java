/*
 * Runs the login screen against a fresh BackendStub for each test. A seeded user who isn't pro
 * gets an alert and then the code screen with the number passed along. Blank fields and a wrong
 * password leave no session and start nothing. The other buttons open their screens, and the code
 * screen shows a different toast for each refusal.
 */
package com.lanleren.justcashpro;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lanleren.justcashpro.Activity.CodeEnterActivity;
import com.lanleren.justcashpro.Activity.MainActivity;
import com.lanleren.justcashpro.Activity.MiscActivity;
import com.lanleren.justcashpro.Activity.Register;
import com.lanleren.justcashpro.Activity.Splash;
import com.lanleren.justcashpro.app.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.lanleren.justcashpro.Host.SEED_MOBILE;
import static com.lanleren.justcashpro.Host.SEED_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The login screen (MainActivity) and the pro-code screen (CodeEnterActivity) it leads to. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // A new server per test, so a change such as a removed account doesn't carry into the next
        // test.
        Host.startBackend();
    }

    /**
     * Stops at the login form without logging in, for tests that click its buttons themselves.
     */
    private static MainActivity loginScreen() {
        Host.readyDevice();
        Robolectric.buildActivity(Splash.class).setup();
        return Host.follow(MainActivity.class);
    }

    @Test
    public void notProUserEndsAtProCodeScreen() {
        // Unlike Host.proDashboard, the user is not made pro first, so login ends at the code
        // prompt.
        Host.login(SEED_MOBILE, SEED_PASSWORD);
        AlertDialog alert = Host.alert();
        assertEquals(Host.str(R.string.need_to_enter_code), Host.message(alert));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CodeEnterActivity code = Host.follow(CodeEnterActivity.class);
        // The code screen receives the number under the extra key mobile_no.
        assertEquals(SEED_MOBILE, code.getIntent().getStringExtra("mobile_no"));
    }

    @Test
    public void blankFieldOrWrongPasswordRefused() {
        MainActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(SEED_MOBILE);
        // Only the mobile is filled, so the refusal happens during the click and its toast is
        // checked at once.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter mobile number and password.", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // Both fields are filled now, so the request goes out and the toast comes only with the
        // answer.
        Host.awaitToast("Check your userId & password..");
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertFalse(MyApplication.getInstance().getSessionManager().getKeyIsLoggedIn());
    }

    @Test
    public void buttonsOpenRegisterAboutSupport() {
        MainActivity login = loginScreen();
        login.findViewById(R.id.btn_register).performClick();
        Host.follow(Register.class);
        login.findViewById(R.id.btn_about).performClick();
        // About and Support both open MiscActivity; only the heading tells them apart.
        assertEquals("ABOUT", head(Host.follow(MiscActivity.class)));
        login.findViewById(R.id.btn_support).performClick();
        assertEquals("SUPPORT", head(Host.follow(MiscActivity.class)));
    }

    private static String head(MiscActivity misc) {
        return ((TextView) misc.findViewById(R.id.txt_head)).getText().toString();
    }

    /** Blank code, the licence check's refusal, and a number the server no longer knows. */
    @Test
    public void proCodeRefusals() {
        Host.login(SEED_MOBILE, SEED_PASSWORD);
        Host.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CodeEnterActivity code = Host.follow(CodeEnterActivity.class);
        // An empty code is refused during the click, with no request.
        code.findViewById(R.id.btn_submit).performClick();
        assertEquals(Host.str(R.string.enter_code), ShadowToast.getTextOfLatestToast());
        ((EditText) code.findViewById(R.id.et_code)).setText("PRO-2024");
        code.findViewById(R.id.btn_submit).performClick();
        // This code reaches the server, and the answer shows invalid_code.
        Host.awaitToast(Host.str(R.string.invalid_code));
        Host.backend.remove(SEED_MOBILE);   // the account was deleted on the server
        // The same code again, but now the number is unknown on the server, giving invalid_request
        // instead.
        code.findViewById(R.id.btn_submit).performClick();
        Host.awaitToast(Host.str(R.string.invalid_request));
        // The screen stays open after each refusal so the user can try again.
        assertFalse(code.isFinishing());
    }
}
