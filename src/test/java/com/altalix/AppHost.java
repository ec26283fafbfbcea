/*
 * Helpers the tests use to stand in for the Android host: running the main looper, waiting for
 * background work, turning the intent the app started into a live activity, logging in, building
 * an order and collecting on-screen text. Robolectric records a started activity only as an
 * intent, so open takes it with waitForStart and builds the activity itself. waitForStart consumes
 * each recorded intent, which lets tests check starts one by one and confirm a screen opened only
 * once.
 */
package com.altalix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altalix.login.LoginActivity;
import com.altalix.main.MainActivity;
import com.altalix.main.MainItem;
import com.altalix.util.BaseActivity;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The host's part in runs and tests: starting the screens the app asks for and reading them. */
public final class AppHost {

    private AppHost() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, then checks that no dialog the app showed is still up. */
    public static void assertNoDialogShowing() {
        // Runs the looper first so that dismissals the app has already posted take effect before
        // dialogs are checked.
        idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a dialog is still up", dialog.isShowing());
        }
    }

    /** Runs the main looper until the app's background work makes the condition true. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms of real time, about 10 seconds, which lets background threads
        // run between looper runs; the final assertTrue fails if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the main looper, a second at a time, until the app, or its background work, starts another activity. */
    public static Intent waitForStart() {
        // Each of the 20 rounds gives background threads 50 ms of real time and then moves the
        // looper clock one second ahead, so delayed posts up to about 20 seconds of looper time
        // get to run; returns null if nothing started.
        for (int i = 0; i < 20; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            LockSupport.parkNanos(50_000_000L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return null;
    }

    /** Opens the activity the app started last, which must be of the given type. */
    public static <T extends Activity> T open(Class<T> type) {
        Intent next = waitForStart();
        assertNotNull("no activity started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The activity is built with the recorded intent, so its extras reach the new screen.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** Logs in from the login screen, as the intro opens it; the app then opens the order list. */
    public static void login(String id, String pw) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("activity", "intro")).setup().get();
        ((TextView) login.findViewById(R.id.editId)).setText(id);
        ((TextView) login.findViewById(R.id.editPw)).setText(pw);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        // A login that starts nothing makes waitForStart return null, and the chained call then
        // throws instead of failing the assertion.
        assertEquals(MainActivity.class.getName(), waitForStart().getComponent().getClassName());
        BaseActivity.clickable = false;
    }

    /** An order whose every field holds the given value, as a tapped row hands it on. */
    public static MainItem order(String value) throws Exception {
        MainItem item = new MainItem();
        // getMethods also returns inherited public setters; each is invoked with one String, so
        // every public setter of MainItem has to take a single String parameter or invoke throws.
        for (java.lang.reflect.Method setter : MainItem.class.getMethods()) {
            if (setter.getName().startsWith("set")) {
                setter.invoke(item, value);
            }
        }
        return item;
    }

    /** Every text the screen shows, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Button and EditText extend TextView, so their text is included; the visibility check
        // applies only to text views, and the children of a hidden group are still walked.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
