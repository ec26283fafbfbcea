package com.altalix;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.altalix.intro.IntroActivity;
import com.altalix.login.LoginActivity;
import com.altalix.util.BaseActivity;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class IntroTest {

    @Test
    public void introOpensLoginWithStoredRegistrationId() {
        System.clearProperty("http.proxyHost");
        Robolectric.buildActivity(IntroActivity.class).setup();
        AppHost.open(LoginActivity.class);
        assertFalse(GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void everyScreenOpens() throws Exception {
        System.clearProperty("http.proxyHost");
        BaseActivity.item = AppHost.order("2026-12-20 10:00");
        BaseActivity.intent = new Intent();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.altalix", PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            Robolectric.buildActivity(Class.forName(info.name).asSubclass(android.app.Activity.class),
                    new Intent().putExtra("readFlag", "true")).setup();
        }
    }
}
