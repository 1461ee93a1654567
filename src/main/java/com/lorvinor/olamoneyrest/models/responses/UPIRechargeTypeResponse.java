/*
 * Answer of a UPI collect request: the order id, whether a collect went out or already existed,
 * and how long and how often to poll.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class UPIRechargeTypeResponse {

    public Response response;

    public static class Response {
        public String orderId;
        public boolean collectRequestSent;
        public boolean existingCollectRequest;
        /**
         * Seconds.
         */
        public int pollInterval;
        /**
         * Seconds.
         */
        public int pollDuration;
    }
}
