/*
 * Wraps a recharge Plan with its amount, an optional plan type and a result status, and passes
 * between components as a Parcelable. setResponseStatus maps a server status string to one of the
 * int constants and tags an analytics event with the same outcome. Only the amount, the plan type
 * and the plan's rechargeAmount string are written to a Parcel. A rebuilt wrapper therefore has
 * status UNPROCESSED and a fresh Plan with only that string set. Equality and hashing use the
 * recharge amount alone.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.util.HashMap;
import java.util.Map;

public class PlanWrapper implements Parcelable {

    public static final int UNPROCESSED = 0;
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;
    public static final int PENDING = 3;
    private static final String SUCCESS_STR = "SUCCESS";
    public static final String FAILED_STR = "FAILED";
    private static final String PENDING_STR = "PENDING";

    private int mResponseStatus;

    public Plan mPlan;

    private int mRechargeAmount;

    private String mPlanType;

    public PlanWrapper(Plan plan, int rechargeAmount) {
        mPlan = plan;
        mRechargeAmount = rechargeAmount;
    }

    /**
     * The reads must follow writeToParcel's order: the int amount, the plan type, then the plan's
     * rechargeAmount.
     */
    protected PlanWrapper(Parcel in) {
        mRechargeAmount = in.readInt();
        mPlanType = in.readString();
        mPlan = new Plan();
        mPlan.rechargeAmount = in.readString();
    }

    /**
     * Null gives UNPROCESSED, and "success" or "pending" in any case gives SUCCESS or PENDING. Any
     * other string, empty included, counts as FAILED. The event name is built from name: name
     * "dth" with isForMobileRecharge false tags "dth bill pay result_event" with the attribute
     * "dth recharge result attribute".
     */
    public void setResponseStatus(String responseStatus,boolean isForMobileRecharge,String name) {
        String localyticsRechargeAttr = "unprocessed";
        if (responseStatus == null) {
            mResponseStatus = UNPROCESSED; //null case
            localyticsRechargeAttr = "unprocessed";
        } else if (SUCCESS_STR.equalsIgnoreCase(responseStatus)) {
            mResponseStatus = SUCCESS; //success
            localyticsRechargeAttr = SUCCESS_STR;
        } else if (PENDING_STR.equalsIgnoreCase(responseStatus)) {
            mResponseStatus = PENDING;
            localyticsRechargeAttr = PENDING_STR;
        } else {
            mResponseStatus = FAILED; //failed
            localyticsRechargeAttr = FAILED_STR;
        }


        final Map<String, String> attributes = new HashMap<>();

        attributes.put(name+" recharge result attribute",localyticsRechargeAttr);

        if(isForMobileRecharge)
        {
            OMSessionInfo.getInstance().tagEvent(name+" recharge result_event",attributes);
        }
        else
        {
            OMSessionInfo.getInstance().tagEvent(name+" bill pay result_event",attributes);
        }

    }

    public int getResponseStatus() {
        return mResponseStatus;
    }

    public int getRechargeAmount() {
        return mRechargeAmount;
    }

    public void setPlanType(String planType) {
        mPlanType = planType;
    }

    public String getPlanType() {
        return mPlanType;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRechargeAmount);
        dest.writeString(mPlanType);
        // mPlan must be non-null here, or writing throws NullPointerException.
        dest.writeString(mPlan.rechargeAmount);
    }

    public static final Creator<PlanWrapper> CREATOR = new Creator<PlanWrapper>() {
        @Override
        public PlanWrapper createFromParcel(Parcel in) {
            return new PlanWrapper(in);
        }

        @Override
        public PlanWrapper[] newArray(int size) {
            return new PlanWrapper[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // Two wrappers with amount 100 are equal even if their plans differ, so a set or map keeps
        // only one wrapper per amount.
        return ((obj != null) && (obj instanceof PlanWrapper) && (((PlanWrapper) obj).mRechargeAmount == mRechargeAmount));
    }

    @Override
    public int hashCode() {
        return mRechargeAmount;
    }
}
