/*
 * Launches the app under Robolectric and prints a trace of what a user would see, one screen at a
 * time. main runs this class through JUnitCore so the RobolectricTestRunner builds the Android
 * environment; run then alternates print, for the current screen, and next, which polls the main
 * looper until another activity is started. shownDialog and shownToasts persist across calls to
 * next, so each dialog and toast is printed only once. The walk ends after ten screens or when
 * next returns null.
 */
package com.lanleren.justcashpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanleren.justcashpro.Activity.Splash;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: runs the backend stand-in on a loopback port, points the app at it and launches the
 * manifest's launcher activity (Splash) under Robolectric, doing only the host's part. It prints each screen
 * the app reaches with its texts, dialogs and toasts. (Not a test: `mvn -q test-compile exec:exec@start`.)
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        int failed = 0;
        // A failure inside run is only reported, never thrown, so its trace is printed here and
        // the count decides the exit status.
        for (Failure failure : JUnitCore.runClasses(StartApp.class).getFailures()) {
            System.out.println(failure.getTrace());
            failed++;
        }
        // Exits non-zero when anything failed, so the calling build step fails too.
        System.exit(failed == 0 ? 0 : 1);
    }

    /**
     * The last dialog printed, compared by identity so that the same dialog is not printed again
     * on every poll.
     */
    private Dialog shownDialog;
    /**
     * How many toasts have been seen; only the latest toast's text is available, so two toasts
     * within one poll print as one line.
     */
    private int shownToasts;

    @Test
    public void run() {
        System.out.println("Backend stand-in at " + Host.startBackend().baseUrl());
        Host.readyDevice();
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        // The cap of ten screens stops screens that keep opening each other from looping forever.
        for (int step = 0; screen != null && step < 10; step++) {
            print(screen);
            screen = next();
        }
        Host.backend.stop();
    }

    /** The next activity the app starts, printing dialogs and toasts on the way; null after 6 quiet seconds. */
    private Activity next() {
        // The deadline is fixed when the method is entered: dialogs and toasts do not extend it,
        // and only a started activity ends the wait early.
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper so far, which is where work handed back
            // from background threads takes effect.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dismissed dialog can still be the latest one, so isShowing keeps it from being
            // printed.
            if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
                System.out.println("  dialog:");
                texts(dialog.getWindow().getDecorView(), "    ");
            }
            if (ShadowToast.shownToastCount() > shownToasts) {
                shownToasts = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            Intent intent = shadowOf(Host.app()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                try {
                    Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    // The activity is built with the started intent itself, so it receives the
                    // extras the previous screen passed.
                    return Robolectric.buildActivity(cls, intent).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            } else if (intent != null) {
                System.out.println("  the app hands to the system: " + intent);
            }
            try {
                // The short sleep gives background threads, such as backend requests, time to
                // finish between polls.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if no further screen came.
                return null;
            }
        }
        return null;
    }

    private void print(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName()
                + (screen.getTitle() != null ? " (" + screen.getTitle() + ")" : ""));
        texts(screen.getWindow().getDecorView(), "  ");
    }

    /**
     * Prints the visible views depth-first with one indent; a hidden group hides its whole
     * subtree. EditText is tested before Button and TextView because both are TextView subclasses.
     * A TextView with no text prints nothing, and only non-text groups are searched for children.
     */
    private static void texts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            // An empty input shows its hint, so empty fields still identify themselves.
            System.out.println(indent + "[input] " + (edit.length() > 0 ? edit.getText() : edit.getHint()));
        } else if (view instanceof Button) {
            System.out.println(indent + "[button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), indent);
            }
        }
    }
}
