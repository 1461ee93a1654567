package com.lorvinor.olamoneyrest.utils;

import android.content.ContentResolver;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads integer system settings through reflection on
 * android.provider.Settings.Global (or android.provider.Settings.Secure),
 * falling back to a default value when the lookup fails.
 */
public class Settings {
    private static final String SETTINGS_GLOBAL_CLASS_NAME = "android.provider.Settings$Global";
    private static final String SETTINGS_SECURE_CLASS_NAME = "android.provider.Settings$Secure";

    private final ContentResolver mContentResolver;

    private String mSettingsClass;

    /**
     * Instantiates a new Settings.
     *
     * @param context the context
     */
    public Settings(final Context context) {
        mContentResolver = context.getContentResolver();
        mSettingsClass = SETTINGS_GLOBAL_CLASS_NAME;
    }

    /**
     * Indicates whether installing non market apps (unknown sources) is enabled
     *
     * @return true if allowed; false otherwise
     */
    public boolean nonMarketAppsEnabled() {
        // The default of 0 means a failed lookup reports the setting as disabled.
        return getInt(mSettingsClass, "install_non_market_apps", 0) != 0;
    }

    /**
     * Indicates whether USB debugging (adb) is enabled
     *
     * @return true if enabled; false otherwise
     */
    public boolean adbEnabled() {
        return getInt(mSettingsClass, "adb_enabled", 0) != 0;
    }

    /**
     * Finds the static getInt(ContentResolver, String, int) on the named class by reflection and
     * invokes it with a null receiver. Any reflective failure, including an exception thrown
     * inside getInt, yields defaultValue.
     */
    private int getInt(final String classPrefix,
                      final String setting,
                      final int defaultValue) {
        try {
            Class<?> c = Class.forName(classPrefix);
            Method getInt = c.getMethod("getInt",
                    ContentResolver.class, String.class, int.class);
            int result = (int) getInt.invoke(null, mContentResolver,
                    setting, defaultValue);
            return result;
        } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException ignored) {
        }

        return defaultValue;
    }
}
