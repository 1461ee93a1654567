/*
 * Stores user profile fields and device-lock prompt state in the app's default SharedPreferences.
 * Name, mobile number and email go through OmEncryptionHelper on write. They are read back by
 * Base64-decoding the stored string and decrypting the bytes, so encrypt's output must be Base64
 * text that decrypt can read. Lock status, last prompt time and prompt count are stored as plain
 * values. Every write uses apply() except clear().
 */
package com.lorvinor.olamoney.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.lorvinor.olamoneyrest.models.enums.DeviceLockStatus;

public class SharedPreferenceService {

    private static final String USER_NAME_PREF = "user_name_pref";
    private static final String USER_MOBILE_PREF = "user_mobile_pref";
    private static final String USER_EMAIL_ID = "user_email_id";
    private static final String DEVICE_LOCK = "device_lock_status";
    private static final String DEVICE_LOCK_PROMPT_TIME = "device_lock_prompt_time";
    private static final String LOCK_PROMPT_SHOWN_COUNT = "lock_prompt_shown_count";

    private final SharedPreferences mSharedPreferences;

    public SharedPreferenceService(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putUserName(String userName) {
        // A null value returns without writing, so any previously stored name is kept rather than
        // erased; the mobile and email setters behave the same way.
        if (mSharedPreferences == null || userName == null) {
            return;
        }

        String encodedName = OmEncryptionHelper.INSTANCE.encrypt(userName);
        mSharedPreferences.edit().putString(USER_NAME_PREF, encodedName).apply();
    }

    public String getUserName() {
        String user = null;
        if (mSharedPreferences != null) {
            String base64EncodedName = mSharedPreferences.getString(USER_NAME_PREF, null);
            if (base64EncodedName != null) {
                // A malformed stored string makes Base64.decode throw IllegalArgumentException out
                // of this getter.
                byte[] encryptedBytes = Base64.decode(base64EncodedName, Base64.DEFAULT);
                user = OmEncryptionHelper.INSTANCE.decrypt(encryptedBytes);
            }
        }
        return user;
    }

    public void putUserMobile(String userMobile) {
        if (mSharedPreferences == null || userMobile == null) {
            return;
        }

        String encodedNumber = OmEncryptionHelper.INSTANCE.encrypt(userMobile);
        mSharedPreferences.edit().putString(USER_MOBILE_PREF, encodedNumber).apply();
    }

    public String getUserMobile() {
        String user = null;
        if (mSharedPreferences != null) {
            String base64EncodedNumber = mSharedPreferences.getString(USER_MOBILE_PREF, null);
            if (base64EncodedNumber != null) {
                byte[] encryptedBytes = Base64.decode(base64EncodedNumber, Base64.DEFAULT);
                user = OmEncryptionHelper.INSTANCE.decrypt(encryptedBytes);
            }
        }
        return user;
    }

    public void putUserEmailId(String userEmailId) {
        if (mSharedPreferences == null || userEmailId == null) {
            return;
        }

        String encodedEmailId = OmEncryptionHelper.INSTANCE.encrypt(userEmailId);
        mSharedPreferences.edit().putString(USER_EMAIL_ID, encodedEmailId).apply();
    }

    public String getUserEmailId() {
        String emailId = null;
        if (mSharedPreferences != null) {
            String base64EncodedName = mSharedPreferences.getString(USER_EMAIL_ID, null);
            if (base64EncodedName != null) {
                byte[] encryptedBytes = Base64.decode(base64EncodedName, Base64.DEFAULT);
                emailId = OmEncryptionHelper.INSTANCE.decrypt(encryptedBytes);
            }
        }
        return emailId;
    }

    /**
     * Wipes every key in the default preferences file, including keys that other code stores
     * there. It commits synchronously, so the wipe is on disk before this returns.
     */
    public void clear() {
        mSharedPreferences.edit().clear().commit();
    }

    public DeviceLockStatus getLockStatus() {
        // Falls back to UNKNOWN when nothing has been saved. A stored name that no longer matches
        // a DeviceLockStatus constant makes valueOf throw IllegalArgumentException.
        String lockStatus = mSharedPreferences.getString(DEVICE_LOCK, DeviceLockStatus.UNKNOWN.name());
        return DeviceLockStatus.valueOf(lockStatus);
    }

    public void saveLockStatus(DeviceLockStatus lockStatus) {
        // A null status throws NullPointerException at name().
        mSharedPreferences.edit().putString(DEVICE_LOCK, lockStatus.name()).apply();
    }

    public long lastDeviceLockPromptTime() {
        // Returns 0 until a prompt time has been saved.
        return mSharedPreferences.getLong(DEVICE_LOCK_PROMPT_TIME, 0);
    }

    public void currentDeviceLockPromptTime(Long timestamp) {
        // The Long is unboxed for putLong, so a null timestamp throws NullPointerException.
        mSharedPreferences.edit().putLong(DEVICE_LOCK_PROMPT_TIME, timestamp).apply();
    }

    public long getEnableLockPromptShownCount() {
        // Returns 0 until a count has been saved. Nothing here increments the count, so callers
        // must store the new value themselves.
        return mSharedPreferences.getLong(LOCK_PROMPT_SHOWN_COUNT, 0);
    }

    public void setEnableLockPromptShownCount(long count) {
        mSharedPreferences.edit().putLong(LOCK_PROMPT_SHOWN_COUNT, count).apply();
    }
}
