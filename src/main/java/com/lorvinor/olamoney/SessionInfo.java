/*
 * Process-wide cache of the current user's session. Coupon lists, feedback types, the config flag
 * and the offer path live only in memory, while phone, name, email and device-lock data are also
 * written to a SharedPreferenceService. The profile getters read memory first and fall back to the
 * preference store when the cached value is empty. clearData empties both layers, and callers
 * reach the single instance through getInstance.
 */
package com.lorvinor.olamoney;

import android.content.Context;
import android.text.TextUtils;

import com.lorvinor.olamoney.utils.SharedPreferenceService;
import com.lorvinor.olamoneyrest.models.Coupon;
import com.lorvinor.olamoneyrest.models.enums.DeviceLockStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SessionInfo {

    private static volatile SessionInfo sSessionInfo;
    private Map<String, String> mRatingFeedbackTypes;
    private boolean mConfigDone;
    private List<Coupon> mAllCouponsList;
    private List<Coupon> mNearCouponsList;
    private String mOfferBasePath;
    private String mPhoneNumber;
    private String mName;
    private String mEmailId;
    private SharedPreferenceService mPref;
    private DeviceLockStatus mDeviceLockStatus = DeviceLockStatus.UNKNOWN;

    private SessionInfo(final Context context) {
        mPref = new SharedPreferenceService(context);
    }

    /**
     * Double-checked lazy singleton: the Context passed on the first call builds the preference
     * store, and contexts passed later are ignored.
     */
    public static SessionInfo getInstance(Context context) {
        if (sSessionInfo == null) {
            synchronized (SessionInfo.class) {
                if (sSessionInfo == null) {
                    sSessionInfo = new SessionInfo(context);
                }
            }
        }
        return sSessionInfo;
    }

    public void setRatingFeedbackTypes(Map<String, String> data) {
        mRatingFeedbackTypes = data;
    }

    public Map<String, String> getRatingFeedbackTypes() {
        return mRatingFeedbackTypes;
    }

    public boolean getConfigDone() {
        return mConfigDone;
    }

    public void setConfigDone(boolean mConfigDone) {
        this.mConfigDone = mConfigDone;
    }

    public List<Coupon> getAllCouponsList() {
        return mAllCouponsList;
    }

    public void setAllCouponsList(List<Coupon> mAllCouponsList) {
        this.mAllCouponsList = mAllCouponsList;
    }

    /**
     * Appends rather than replaces; a list earlier passed to setAllCouponsList is the same object,
     * so the caller's list grows too.
     */
    public void addAllCouponsList(List<Coupon> coupons) {
        if (mAllCouponsList == null) {
            mAllCouponsList = new ArrayList<>();
        }
        mAllCouponsList.addAll(coupons);
    }

    public List<Coupon> getNearCouponsList() {
        return mNearCouponsList;
    }

    public void setNearCouponsList(List<Coupon> mNearCouponsList) {
        this.mNearCouponsList = mNearCouponsList;
    }

    public void addNearCouponsList(List<Coupon> coupons) {
        if (mNearCouponsList == null) {
            mNearCouponsList = new ArrayList<>();
        }
        mNearCouponsList.addAll(coupons);
    }

    public void setOfferBasePath(String path) {
        mOfferBasePath = path;
    }

    public String getOfferBasePath() {
        return mOfferBasePath;
    }

    /**
     * Writes through to the preference store so getPhoneNumber can recover the value once the
     * cache is empty; setName and setEmailId follow the same pattern.
     */
    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
        mPref.putUserMobile(phoneNumber);
    }

    public String getPhoneNumber() {
        // TextUtils treats null and "" alike, so either triggers a preference read; the result is
        // cached even if it is empty, and then it is read again on the next call.
        if (TextUtils.isEmpty(mPhoneNumber)) {
            mPhoneNumber = mPref.getUserMobile();
        }
        return mPhoneNumber;
    }

    public void setName(String name) {
        mName = name;
        mPref.putUserName(name);
    }

    public String getName() {
        if (TextUtils.isEmpty(mName)) {
            mName = mPref.getUserName();
        }
        return mName;
    }

    public void setEmailId(String email) {
        mEmailId = email;
        mPref.putUserEmailId(email);
    }

    public String getEmailId() {
        if (TextUtils.isEmpty(mEmailId)) {
            mEmailId = mPref.getUserEmailId();
        }
        return mEmailId;
    }

    /**
     * Resets the feedback, config, coupon, offer path and profile fields to their initial values,
     * then clears the preference store.
     */
    public void clearData() {
        mRatingFeedbackTypes = null;
        mConfigDone = false;
        mAllCouponsList = null;
        mNearCouponsList = null;
        mOfferBasePath = null;
        mPhoneNumber = null;
        mName = null;
        mEmailId = null;
        mPref.clear();
    }

    public DeviceLockStatus getLockStatus() {
        // UNKNOWN doubles as "not loaded yet": the store is read until it yields another status,
        // so a stored UNKNOWN causes a read on every call.
        if (mDeviceLockStatus == DeviceLockStatus.UNKNOWN) {
            mDeviceLockStatus = mPref.getLockStatus();
        }
        return mDeviceLockStatus;
    }

    public void saveLockStatus(DeviceLockStatus status) {
        mDeviceLockStatus = status;
        mPref.saveLockStatus(status);
    }

    /**
     * The prompt counter and the prompt time live only in the preference store, with no in-memory
     * copy.
     */
    public long getEnableLockPromptShownCount() {
        return mPref.getEnableLockPromptShownCount();
    }

    public void setEnableLockPromptShownCount(long value) {
        mPref.setEnableLockPromptShownCount(value);
    }

    public Long lastDeviceLockPromptTime() {
        return mPref.lastDeviceLockPromptTime();
    }

    /**
     * Callers pass no timestamp; the time is taken from the system clock in epoch milliseconds at
     * the moment of the call.
     */
    public void setCurrentDeviceLockPromptTime() {
        mPref.currentDeviceLockPromptTime(System.currentTimeMillis());
    }
}
