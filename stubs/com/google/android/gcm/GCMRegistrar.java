/*
 * Small working replacement for the GCM client library's GCMRegistrar (no registry serves it).
 * The registration id is kept in the app's shared preferences. register and unregister also stand
 * in for the GCM server's part: they answer at once by handing a registration intent to the app's
 * GCM service, the one that the manifest declares for the REGISTRATION action.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String ERROR_INVALID_SENDER = "INVALID_SENDER";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Throws UnsupportedOperationException where the device can't use GCM (before Android 2.2). */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("GCM needs Android 2.2 or later, the device has SDK " + Build.VERSION.SDK_INT);
        }
    }

    /** Throws IllegalStateException unless the manifest declares the permission PACKAGE.permission.C2D_MESSAGE. */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
            intent.putExtra(EXTRA_ERROR, ERROR_INVALID_SENDER);
        } else {
            String request = context.getPackageName() + ":" + TextUtils.join(",", senderIds) + ":" + System.nanoTime();
            intent.putExtra(EXTRA_REGISTRATION_ID, UUID.nameUUIDFromBytes(request.getBytes()).toString());
        }
        deliver(context, intent);
    }

    public static void unregister(Context context) {
        deliver(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
    }

    /** Nothing to release: this replacement keeps no receiver registered. */
    public static void onDestroy(Context context) {
    }

    /** Stores the new registration id and returns the one it replaces. */
    static String setRegistrationId(Context context, String registrationId) {
        String oldRegistrationId = getRegistrationId(context);
        getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
        return oldRegistrationId;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void deliver(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        if (service == null) {
            throw new IllegalStateException("The manifest declares no service for " + intent.getAction());
        }
        intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
        context.startService(intent);
    }
}
