/*
 * Stand-in for the push client's GCMRegistrar (gcm.jar, which no registry serves). No push service is
 * reached: register() issues a registration id itself and keeps it on this device, as the push
 * service's answer would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Every device here can take push messages. */
    public static void checkDevice(Context context) {
    }

    /** The manifest is taken as declaring the receiver and the service. */
    public static void checkManifest(Context context) {
    }

    /** Issues a registration id for this device and stores it at once. */
    public static void register(Context context, String... senderIds) {
        // The library asks the push service and delivers the id later by intent; no intent follows
        // here, so onRegistered is never called.
        storeRegistrationId(context, "reg-" + UUID.randomUUID());
    }

    /** The stored registration id, or "" before one was issued. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    static void storeRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
