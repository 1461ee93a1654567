package com.lorvinor.batcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvinor.batcher.models.BatchRequestObject;

/**
 * Every message is handled on the single looper passed in by Batcher.init. Database reads and
 * writes therefore run one at a time, in the order they were posted.
 */
public class BaseHandler extends Handler {
    public static final int REQUEST_PERSIST = 1;
    public static final int FLUSH_INCOMPLETE_REQUESTS = 2;
    public static final int FLUSH_ALL_REQUESTS = 3;
    public static final int ON_RESPONSE_SUCCESS = 4;
    public static final int ON_RESPONSE_FAILURE = 5;
    public static final int ON_APP_UPGRADE = 6;
    public static final int ON_RESPONSE_RETRY = 7;
    public static final int MEDIUM_PRIORITY_EVENTS = 8;

    private Batcher mBatcher;

    public BaseHandler(Looper looper, Batcher serverInterface) {
        super(looper);
        this.mBatcher = serverInterface;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case REQUEST_PERSIST:
                BatchRequestObject request = (BatchRequestObject) msg.obj;
                mBatcher.processRequestFromQueue(request);
                break;
            case FLUSH_INCOMPLETE_REQUESTS:
                mBatcher.processPendingRequests();
                break;
            case FLUSH_ALL_REQUESTS:
                mBatcher.flushAllRequests(false);
                mBatcher.flushAllOmRequest(false);
                break;
            case ON_RESPONSE_SUCCESS:
                String id = (String) msg.obj;
                // arg1 is 1 for a medium-priority request and 0 otherwise, as set by
                // Batcher.onResponse.
                mBatcher.onSuccess(id, msg.arg1);
                break;
            case ON_RESPONSE_FAILURE:
                String requestId = (String) msg.obj;
                mBatcher.onFailure(requestId, msg.arg1);
                break;
            // The request must be marked failed first. The re-send that follows only picks up
            // failed push-acknowledge requests, so swapping the two would leave this one out.
            case ON_RESPONSE_RETRY:
                mBatcher.onFailure((String) msg.obj, msg.arg1);
                mBatcher.processAcknowledgeFailedRequests();
                break;
            // State is reset before both flushes, and both flushes use the long window.
            case ON_APP_UPGRADE:
                mBatcher.resetAll();
                mBatcher.flushAllRequests(true);
                mBatcher.flushAllOmRequest(true);
                break;
            case MEDIUM_PRIORITY_EVENTS:
                // Compares the medium-priority row count now in the database with the count the
                // caller boxed into obj.
                mBatcher.callMediumPriorityEvents(mBatcher.getMediumRequestList(), (Integer) msg.obj);
                break;
        }
    }
}
