/*
 * Robolectric tests of the intro screen: GCM registration before the login screen, store pages
 * that report no version or no newer version, a store page that never answers, and a smoke test
 * that builds every activity in the manifest. The app's HTTP client follows the system proxy
 * properties, which the tests clear or change to steer its requests.
 */
package com.altalix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.altalix.intro.IntroActivity;
import com.altalix.login.LoginActivity;
import com.altalix.more.MoreActivity;
import com.altalix.util.BaseActivity;
import com.google.android.gcm.GCMRegistrar;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.SharedServer;
import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class IntroTest {

    @Test
    public void introOpensLoginWithStoredRegistrationId() {
        // Clears any proxy host in the system properties so the app's requests in this test do not
        // go through a proxy.
        System.clearProperty("http.proxyHost");
        GCMRegistrar.register(RuntimeEnvironment.getApplication(), "YOUR_GCM_SENDER_ID");
        Robolectric.buildActivity(IntroActivity.class).setup();
        AppHost.open(LoginActivity.class);
        assertFalse(GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()).isEmpty());
        // waitForStart consumes each intent, so a second start of the login screen would show up
        // here as non-null.
        assertNull("the login screen opened twice", AppHost.waitForStart());
    }

    @Test
    public void storePageWithNoVersionOrNoNewerOneGoesOnToLogin() throws Exception {
        StubServer server = SharedServer.fresh();
        // A missing version, an equal one and a non-numeric text must all go straight to the login
        // screen without a dialog.
        for (String version : new String[]{null, "1.0.0", "Varies with device"}) {
            server.setStoreVersion(version);
            Robolectric.buildActivity(IntroActivity.class).setup();
            AppHost.open(LoginActivity.class);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void introAndVersionCheckDoNotWaitForTheStorePage() throws Exception {
        SharedServer.fresh();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // A loopback socket that accepts connections into its backlog but never answers; as the
        // proxy port it makes store requests hang.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            // A daemon timer closes the socket after 5 seconds so the hanging requests end.
            new Timer(true).schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        silent.close();
                    } catch (java.io.IOException ignored) {
                    }
                }
            }, 5000);
            long start = System.nanoTime();
            Robolectric.buildActivity(IntroActivity.class).setup();
            more.findViewById(R.id.btnVersion).performClick();
            // Both the intro setup and the version click must return within 3 seconds, so neither
            // may wait on the store request on the main thread.
            assertTrue("the screen waited for the store page", System.nanoTime() - start < 3_000_000_000L);
        }
        AppHost.open(LoginActivity.class);
    }

    @Test
    public void everyScreenOpens() throws Exception {
        System.clearProperty("http.proxyHost");
        // Static order and intent are set first so screens that read them on creation find values.
        BaseActivity.item = AppHost.order("2026-12-20 10:00");
        BaseActivity.intent = new Intent();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.altalix", PackageManager.GET_ACTIVITIES).activities;
        // Builds every activity declared in the package's manifest with a readFlag extra; the test
        // passes if none throws while starting.
        for (ActivityInfo info : activities) {
            Robolectric.buildActivity(Class.forName(info.name).asSubclass(android.app.Activity.class),
                    new Intent().putExtra("readFlag", "true")).setup();
        }
    }
}
