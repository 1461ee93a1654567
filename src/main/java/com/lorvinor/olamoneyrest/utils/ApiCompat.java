/*
 * Static one-line helpers, each forwarding straight to an Android framework method or constructor,
 * so callers can reach permission checks, notification channels, receiver registration, shortcuts,
 * EXIF reading and keystore specs through one class. None of them keeps state.
 */
package com.lorvinor.olamoneyrest.utils;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.media.ExifInterface;
import android.security.keystore.KeyGenParameterSpec;

import androidx.fragment.app.FragmentActivity;

import com.lorvinor.olamoney.SimChangeService;

import java.io.IOException;
import java.io.InputStream;

public final class ApiCompat {

    public static void requestPermissions(FragmentActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Returns the framework result as is, so callers compare it with
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int checkPermission(FragmentActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static NotificationChannelGroup createNotificationChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }

    /**
     * The flag is passed through unchanged, for example Context.RECEIVER_NOT_EXPORTED. The return
     * value is the current sticky intent that matches the filter, or null if there is none.
     */
    public static Intent registerReceiver(FragmentActivity activity, BroadcastReceiver eventReceiver, IntentFilter filter, int flag) {
        return activity.registerReceiver(eventReceiver, filter, flag);
    }

    public static Intent registerReceiver(SimChangeService simChangeService, BroadcastReceiver eventReceiver, IntentFilter filter, int flag) {
        return simChangeService.registerReceiver(eventReceiver, filter, flag);
    }

    public static void noop() {
    }

    public static ShortcutInfo.Builder createShortcutInfoBuilder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }

    /**
     * Throws IOException when the stream cannot be read as image data.
     */
    public static ExifInterface createExifInterface(InputStream stream) throws IOException {
        return new ExifInterface(stream);
    }

    public static void noop1() { }

    public static void noop2() { }

    public static void noop3() { }

    /**
     * The purposes argument is a bitmask of KeyProperties.PURPOSE_* values, such as encrypt
     * combined with decrypt.
     */
    public static KeyGenParameterSpec.Builder createKeyGenParameterSpecBuilder(String keystoreAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
    }
}
