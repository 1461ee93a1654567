/*
 * Wraps a private preference file holding the recents JSON, the recents image base path and one
 * boolean shown flag per recents type. The JSON is encrypted with EncryptionScheme on write and
 * decrypted on read when it looks like Base64. Every accessor checks the preferences handle for
 * null and falls back to false or an empty string.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvinor.olamoneyrest.models.RecentsEnum;

import org.apache.commons.codec.binary.Base64;

public class RecentsSharedPreferenceService {
    private static final String RECENT_PREF_FILE = "recentpref";
    private static final String RECENTS_IMAGE_BASE_PATH = "recents_image_path";
    private static final String RECENTS = "recents";
    private static final String RECENTS_NEW = "recents_new";
    private SharedPreferences mRecentSharedPreferences;

    RecentsSharedPreferenceService(Context context) {
        mRecentSharedPreferences = context.getSharedPreferences(RECENT_PREF_FILE, Context.MODE_PRIVATE);
    }

    void putRecentShownPreference(RecentsEnum type, boolean flag) {
        if(mRecentSharedPreferences != null){
            // Each flag is keyed by the type's toString value.
            mRecentSharedPreferences.edit().putBoolean(type.toString(), flag).apply();
        }
    }

    boolean getRecentShownPreference(RecentsEnum type) {
        return mRecentSharedPreferences != null && mRecentSharedPreferences.getBoolean(type.toString(), false);
    }

    void clearRecentPrefs() {
        if(mRecentSharedPreferences != null){
            // commit writes synchronously and removes every key in the file, including flags, the
            // image path and both recents keys.
            mRecentSharedPreferences.edit().clear().commit();
        }
    }

    void putRecentsBaseImagePath(String basePath) {
        if(mRecentSharedPreferences != null){
            mRecentSharedPreferences.edit().putString(RECENTS_IMAGE_BASE_PATH, basePath).apply();
        }
    }
    String getRecentsImageBasePath(){
        if(mRecentSharedPreferences != null){
            return mRecentSharedPreferences.getString(RECENTS_IMAGE_BASE_PATH, "");
        }
        return "";
    }

    void putRecents(String toPut){
        if(mRecentSharedPreferences != null && toPut != null){
            EncryptionScheme encryptionScheme = new EncryptionScheme();
            toPut = encryptionScheme.encrypt(toPut);
            // New data goes under RECENTS_NEW; the RECENTS key is only read by getOldRecents.
            mRecentSharedPreferences.edit().putString(RECENTS_NEW, toPut).apply();
        }
    }

    String getRecents(){
        if(mRecentSharedPreferences != null){
            String recents = mRecentSharedPreferences.getString(RECENTS_NEW, "");
            if(recents != null && !recents.isEmpty()) {
                try {
                    // A value that does not pass the Base64 check is returned as it is, without
                    // decryption.
                    if(Base64.isArrayByteBase64(recents.getBytes())){
                        recents = EncryptionScheme.decrypt(recents);
                    }
                    return recents;
                } catch (Exception e) {
                    // A decryption failure ends in an empty string.
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    String getOldRecents(){
        if(mRecentSharedPreferences != null){
            return mRecentSharedPreferences.getString(RECENTS, "");
        }
        return "";
    }
}
