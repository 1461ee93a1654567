/*
 * Keeps the auth session in a private SharedPreferences file: access and refresh tokens, three
 * expiry timestamps, user ids, a background flag and SIM binding data stored as Gson JSON.
 * Non-partner access tokens and refresh tokens pass through EncryptionScheme on write and read,
 * while partner access tokens stay plain under their own key. The token getters and
 * getEncryptedUserId move a value found under an older key to the current one on first read, so
 * later reads take the normal path. Writes use apply() and are asynchronous; only clear() commits
 * synchronously.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.models.responses.SimBindingData;

class AuthSharedPreference {
    /**
     * Holds the partner access token as plain text; it is also the older non-partner key, so a
     * non-partner read with AUTH_KEY unset moves whatever is stored here.
     */
    private static final String A_KEY = "auth_session_id";
    /**
     * Holds the non-partner access token as EncryptionScheme's Base64 output, or an empty string
     * when an empty token was set.
     */
    private static final String AUTH_KEY = "auth_session_id_new";
    private static final String ACCESS_TOKEN_DATE = "access_token_date";
    private static final String ACCESS_TOKEN_EXPIRY_FROM_NOW = "access_token_expiry_from_now";
    private static final String ACCESS_TOKEN_EXPIRY_FROM_SERVER = "access_token_expiry_from_server";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String REFRESH_TOKEN_NEW = "refresh_token_new";
    private static final String PREF_UID = "userId";
    private static final String EXTERNAL_USERID = "externalUserID";
    private static final String PREF_ENC_UID = "encryptedUserId";
    private static final String PREF_SEC_ENC_UID = "secondaryEncUserId";
    private static final String IS_FROM_BG = "isFromBG";
    private static final String PREF_SIM_BINDING_DATA = "Sim_binding_data";
    private static final String SDK_PREF = "olamoney_pref";

    private SharedPreferences mPref;

    AuthSharedPreference(Context context) {
        mPref = context.getSharedPreferences(SDK_PREF, Context.MODE_PRIVATE);
    }

    /**
     * A null token returns false without storing; a partner token is stored as given, even when
     * empty; an empty non-partner token skips encryption and is stored as empty, which
     * getAccessToken hands back unchanged.
     */
    boolean setAccessToken(boolean isPartner, String accessToken) {
        if (accessToken == null) {
            return false;
        }
        if (isPartner) {
            mPref.edit().putString(A_KEY, accessToken).apply();
        } else {
            if (!accessToken.isEmpty()) {
                new EncryptionScheme(); // ✅ Encrypt token before storing
                // If encryption fails, encrypt returns "", nothing is stored and false is
                // returned.
                String encryptedToken = EncryptionScheme.encrypt(accessToken);
                if (TextUtils.isEmpty(encryptedToken)) {
                    return false;
                }
                accessToken = encryptedToken;
            }
            mPref.edit().putString(AUTH_KEY, accessToken).apply();
        }
        return true;
    }

    // ✅ Retrieve and decrypt access token
    String getAccessToken(boolean isPartner) {
        if (isPartner) {
            return mPref.getString(A_KEY, null);
        } else {
            String encryptedToken = mPref.getString(AUTH_KEY, null);
            if (encryptedToken != null) {
                // decrypt returns an empty string on any failure, such as a keystore key that no
                // longer matches, so callers can get "" rather than null here.
                if (!encryptedToken.isEmpty()) {
                    return EncryptionScheme.decrypt(encryptedToken); // ✅ Decrypt token before returning
                }
                return encryptedToken; // If already empty, return it
            } else {
                // ✅ Migrate old token if AUTH_KEY is missing
                String oldToken = mPref.getString(A_KEY, null);
                if (oldToken != null) {
                    mPref.edit().remove(A_KEY).apply(); // ✅ Remove old token after migration
                    setAccessToken(false, oldToken); // ✅ Store new token with encryption
                }
                // Returns the plain value read from A_KEY, or null when neither A_KEY nor AUTH_KEY
                // holds a value.
                return oldToken;
            }
        }
    }

    /**
     * Stores the value as given; this getter and the two expiry getters below return 0 when
     * nothing was set.
     */
    void setAccessTokenExpiryDate(long date) {
        mPref.edit().putLong(ACCESS_TOKEN_DATE, date).apply();
    }

    void setBGData(boolean isFromBG) {
        mPref.edit().putBoolean(IS_FROM_BG, isFromBG).apply();
    }

    boolean getBGData() {
        return mPref.getBoolean(IS_FROM_BG, false);
    }

    void setPrefSimBindingData(SimBindingData simBindingData) {
        mPref.edit().putString(PREF_SIM_BINDING_DATA, new Gson().toJson(simBindingData, SimBindingData.class)).apply();
    }

    SimBindingData getSimBindingData() {
        String simBindingDataString = mPref.getString(PREF_SIM_BINDING_DATA, null);
        SimBindingData simBindingData = null;
        // A missing or empty entry yields null without calling Gson.
        if (!TextUtils.isEmpty(simBindingDataString)) {
            simBindingData = new Gson().fromJson(simBindingDataString, SimBindingData.class);
        }
        return simBindingData;
    }

    long getAccessTokenExpiryDate() {
        return mPref.getLong(ACCESS_TOKEN_DATE, 0);
    }

    void setAccessTokenFromNow(long timestamp) {
        mPref.edit().putLong(ACCESS_TOKEN_EXPIRY_FROM_NOW, timestamp).apply();
    }

    long getAccessTokenFromNow() {
        return mPref.getLong(ACCESS_TOKEN_EXPIRY_FROM_NOW, 0);
    }

    void setAccessTokenFromServer(long timestamp) {
        mPref.edit().putLong(ACCESS_TOKEN_EXPIRY_FROM_SERVER, timestamp).apply();
    }

    long getAccessTokenFromServer() {
        return mPref.getLong(ACCESS_TOKEN_EXPIRY_FROM_SERVER, 0);
    }

    /**
     * A null token is ignored and leaves the stored value unchanged; an empty token is stored
     * without encryption.
     */
    void setRefreshToken(String refreshToken) {
        if (refreshToken != null) {
            if (!refreshToken.isEmpty()) {
                new EncryptionScheme(); // ✅ Encrypt refresh token
                refreshToken = EncryptionScheme.encrypt(refreshToken);
            }
            mPref.edit().putString(REFRESH_TOKEN_NEW, refreshToken).apply();
        }
    }

    // ✅ Retrieve and decrypt refresh token
    String getRefreshToken() {
        // Mirrors getAccessToken: decrypts REFRESH_TOKEN_NEW, or moves a plain value from
        // REFRESH_TOKEN into REFRESH_TOKEN_NEW and returns it, or returns null when neither key is
        // set.
        String encryptedToken = mPref.getString(REFRESH_TOKEN_NEW, null);
        if (encryptedToken != null) {
            if (!encryptedToken.isEmpty()) {
                return EncryptionScheme.decrypt(encryptedToken); // ✅ Decrypt token before returning
            }
            return encryptedToken; // If already empty, return it
        } else {
            // ✅ Migrate old refresh token if REFRESH_TOKEN_NEW is missing
            String oldToken = mPref.getString(REFRESH_TOKEN, null);
            if (oldToken != null) {
                mPref.edit().remove(REFRESH_TOKEN).apply(); // ✅ Remove old token after migration
                setRefreshToken(oldToken); // ✅ Store new token with encryption
            }
            return oldToken;
        }
    }

    /**
     * Writes to PREF_UID, the key getEncryptedUserId falls back to, not to PREF_ENC_UID.
     */
    void setEncryptedUserId(String encryptedUserId) {
        mPref.edit().putString(PREF_UID, encryptedUserId).apply();
    }

    void setExternalUserId(String eID) {
        mPref.edit().putString(EXTERNAL_USERID, eID).apply();
    }

    String getExternalUserid() {
        return mPref.getString(EXTERNAL_USERID, null);
    }


    /**
     * A value under PREF_ENC_UID wins: it is copied to PREF_UID and PREF_ENC_UID is removed, so
     * the next call reads PREF_UID. With PREF_ENC_UID="x" and PREF_UID="y" this returns "x" and
     * leaves only PREF_UID="x"; with PREF_ENC_UID unset it returns "y".
     */
    String getEncryptedUserId() {
        String userId = mPref.getString(PREF_ENC_UID, null);
        if (TextUtils.isEmpty(userId)) {
            userId = mPref.getString(PREF_UID, null);
        } else {
            setEncryptedUserId(userId);
            mPref.edit().remove(PREF_ENC_UID).apply();
        }
        return userId;
    }

    void setSecondaryEncUserId(String secondaryEncUserId) {
        mPref.edit().putString(PREF_SEC_ENC_UID, secondaryEncUserId).apply();
    }

    String getSecondaryEncUserId() {
        return mPref.getString(PREF_SEC_ENC_UID, null);
    }

    // Clear All Shared Preferences Info needed after closure
    void clear() {
        // commit() writes synchronously, so every key in the file, not only those this class sets,
        // is gone from disk when this returns.
        mPref.edit().clear().commit();
    }
}
