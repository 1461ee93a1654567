/*
 * Value object for a push notification's status plus a string map of extra info, built through the
 * nested Builder. The Builder setters return the builder for chaining. build copies both
 * references as they stand, so a field never set stays null and later changes to the passed map
 * show through the model.
 */
package com.lorvinor.networkinterface.model;

import java.util.HashMap;

public class PushStatusModel {

    private PushStatusEnum mStatus;
    private HashMap<String, String> mStatusInfo;

    public PushStatusEnum getStatus() {
        return mStatus;
    }

    public HashMap<String, String> getStatusInfo() {
        return mStatusInfo;
    }

    private PushStatusModel(Builder builder) {
        mStatus = builder.status;
        mStatusInfo = builder.statusInfo;
    }

    public static class Builder {

        private PushStatusEnum status;
        private HashMap<String, String> statusInfo;

        public Builder status(PushStatusEnum status) {
            this.status = status;
            return this;
        }

        public Builder statusInfo(HashMap<String, String> statusInfo) {
            this.statusInfo = statusInfo;
            return this;
        }

        public PushStatusModel build() {
            return new PushStatusModel(this);
        }

    }

    public enum PushStatusEnum {
        /**
         * Each constant carries the lower-case string returned by getValue; for example,
         * NOTIFICATION_SHOWN gives "notification_shown".
         */
        NOTIFICATION_DELIVERED("notification_delivered"),
        NOTIFICATION_FAILED("notification_failed"),
        NOTIFICATION_SHOWN("notification_shown");

        private String mValue;

        PushStatusEnum(String param) {
            mValue = param;
        }

        public String getValue() {
            return mValue;
        }
    }
}
