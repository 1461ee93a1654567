package com.lorvinor.batcher;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.lorvinor.batcher.database.BatcherDatabaseHelper;
import com.lorvinor.batcher.models.BatchRequestObject;
import com.lorvinor.batcher.models.BatchedObject;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.INetwork;
import com.lorvinor.networkinterface.NetworkCallbackObject;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * A request is created and added to Batcher using a Builder instance.
 * The request is persisted to disk. If the request is immediate it is sent immediately,
 * otherwise it is scheduled as work that runs once the network is connected.
 */
public enum Batcher {

    /**
     * Single enum constant, so all callers and workers share one set of handler, database and
     * network state.
     */
    INSTANCE;
    private static Batcher sInstance;

    private INetwork mNetworkInterface;

    private Context context;

    public static final String KEY_IS_COMPRESSED = "is_compressed";

    public static final String KEY_URL = "url";

    public static final String KEY_DATA = "data";

    public static final String KEY_METHOD = "method";

    private WorkRequest workRequest;

    private ConnectCallBack connectCallBack;

    public static final String REQUEST_ID = "request_id";

    Map<String, String> mMandatoryParams = new HashMap<>();

    BatcherDatabaseHelper dbHelper;

    private BaseHandler mBaseHandler;

    /**
     * Must run before anything that posts to mBaseHandler, or those calls hit a null handler.
     * isReady reports whether it has run. The background-priority HandlerThread started here is
     * the only thread BaseHandler runs on.
     */
    public void init(Context context, INetwork networkInterface) {
        mNetworkInterface = networkInterface;
        this.context = context;
        dbHelper = new BatcherDatabaseHelper(context);
        dbHelper.openDB();
        HandlerThread thread = new HandlerThread(BaseHandler.class.getName(), Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mBaseHandler = new BaseHandler(thread.getLooper(), this);
    }


    public void appComingForeground() {
        Message msg = mBaseHandler.obtainMessage(BaseHandler.FLUSH_INCOMPLETE_REQUESTS);
        mBaseHandler.sendMessageDelayed(msg, 0);
    }

    public void appGoingBackground() {
        Message msg = mBaseHandler.obtainMessage(BaseHandler.FLUSH_ALL_REQUESTS);
        mBaseHandler.sendMessage(msg);
    }

    public boolean isReady() {
        return mNetworkInterface != null && mBaseHandler != null;
    }

    public Map<String, String> getMandatoryParams() {
        return mMandatoryParams;
    }

    public void setMandatoryParams(Map<String, String> mandatoryParams) {
        mMandatoryParams = mandatoryParams;
    }

    public enum ExecutionWindow {
        WINDOW_SHORT(0, 60), WINDOW_LONG(120, 180);

        ExecutionWindow(int delay, int window) {
            this.startDelay = delay;
            this.endDelay = window;
        }

        private int startDelay, endDelay;

        public int getStartDelay() {
            return startDelay;
        }

        public int getEndDelay() {
            return endDelay;
        }
    }

    public enum Status {
        NEW(0),
        SENDING(1),
        SENT(2),
        FAILED(3);

        Status(int status) {
            mStatus = status;
        }

        private int mStatus;

        public int getStatus() {
            return mStatus;
        }
    }

    /**
     * toString returns the HTTP verb. Builder.method stores that string, so it is what reaches the
     * network layer.
     */
    public enum Method {
        POST("POST"),
        GET("GET"),
        PUT("PUT");

        Method(String method) {
            this.mMethod = method;
        }

        private String mMethod;

        @Override
        public String toString() {
            return mMethod;
        }
    }

    /**
     * Creates a {@link BatchRequestObject} object and sends a message to the handler thread
     * to persist it.
     */
    private void addRequest(String serverUrl, String httpMethod, String data, boolean isImmediateRequest, boolean isMediumPriority,
                            boolean isGzippedRequest, boolean isOmEvent) {
        // Only the object is built on the caller's thread. The database insert happens later, on
        // the handler thread.
        BatchRequestObject request = new BatchRequestObject(serverUrl, httpMethod, data, isImmediateRequest, isMediumPriority, isGzippedRequest, isOmEvent);
        Message msg = mBaseHandler.obtainMessage(BaseHandler.REQUEST_PERSIST, request);
        mBaseHandler.sendMessage(msg);
    }

    public void processRequestFromQueue(BatchRequestObject request) {
        // The insert comes first so that the immediate-request query below already sees this row.
        dbHelper.insertIntoRequestTable(request);
        if (request.isImmediate()) {
            processImmediateRequest();
        }
    }

    public void flushAllRequests(boolean isExecutionWindowLong) {
        // Each returned string is used as a request id. With false it becomes uniquely named
        // WorkManager work and is not sent inline.
        List<String> requestIds = dbHelper.getAllRequestsMap();
        for (String requestId : requestIds) {
            sendBatchedObjectToServer(requestId, false, isExecutionWindowLong ? ExecutionWindow.WINDOW_LONG : ExecutionWindow.WINDOW_SHORT);
        }
    }

    public void flushAllOmRequest(boolean isExecutionWindowLong) {
        List<String> requestIds = dbHelper.getAllOMRequestMap();
        for (String requestId : requestIds) {
            sendBatchedObjectToServer(requestId, false, isExecutionWindowLong ? ExecutionWindow.WINDOW_LONG : ExecutionWindow.WINDOW_SHORT);
        }
    }

    private void processImmediateRequest() {
        // Passing true makes sendBatchedObjectToServer send directly from this thread instead of
        // waiting for WorkManager.
        processURLToIDMap(dbHelper.getImmediateRequestMap(), true);
    }


    public void processMediumRequest() {
        processURLToIDMap(dbHelper.getMediumRequestMap(), true);
    }

    /**
     * Boxed count of medium-priority request ids. It is the first argument to
     * callMediumPriorityEvents.
     */
    public Integer getMediumRequestList() {
        return dbHelper.getRequestIds(true).size();
    }

    public void processPendingRequests() {
        // Failed requests are queued again as work. Under ExistingWorkPolicy.KEEP, an id whose
        // work is still pending is not queued twice.
        List<String> ids = dbHelper.getRequestIds(Status.FAILED);
        for (String id : ids) {
            sendBatchedObjectToServer(id, false, ExecutionWindow.WINDOW_LONG);
        }
    }

    public void processAcknowledgeFailedRequests() {
        // Only failed requests whose URL matches the push-acknowledge URL are re-sent.
        List<String> ids = dbHelper.getPushAcknowledgeRequestIds(Status.FAILED, mNetworkInterface.getPushAcknowledgeURL());
        for (String id : ids) {
            sendBatchedObjectToServer(id, false, ExecutionWindow.WINDOW_LONG);
        }
    }

    /**
     * Each entry gets a fresh UUID, stamped onto its rows by their map value. The batch is then
     * sent under that new id, so every send forms a separate batch.
     */
    private void processURLToIDMap(HashMap<String, String> requestsMap, boolean isExecutionWindowLong) {
        for (Map.Entry<String, String> urlToRequestIdEntry : requestsMap.entrySet()) {
            String batchRequestId = UUID.randomUUID().toString();
            dbHelper.setRequestIdAndStatus(urlToRequestIdEntry.getValue(), batchRequestId);
            sendBatchedObjectToServer(batchRequestId, isExecutionWindowLong, ExecutionWindow.WINDOW_SHORT);
        }
    }

    /**
     * With true, both the normal and the medium-priority batch stored for the id are read and each
     * is sent directly with mCallbackObject. With false, work named by the id is queued. That work
     * runs only with a connected network, and under KEEP a repeat enqueue is ignored while the
     * earlier work is pending.
     */
    private void sendBatchedObjectToServer(String requestId, boolean isExecutionWindowLong, ExecutionWindow executionWindow) {
        if (isExecutionWindowLong) {
            BatchedObject batchedObject = dbHelper.readRequestsForRequestID(requestId, false);
            BatchedObject mBatchedObject = dbHelper.readRequestsForRequestID(requestId, true);
            if (batchedObject != null) {

                createRequest(batchedObject.getMethod(), batchedObject.getUrl(), batchedObject.getData(), requestId, batchedObject.isCompressed());
            }

            if (mBatchedObject != null) {
                createRequest(mBatchedObject.getMethod(), mBatchedObject.getUrl(), mBatchedObject.getData(), requestId, mBatchedObject.isCompressed());
            }
        } else {
            Data data = new Data.Builder().putString(REQUEST_ID, requestId).build();
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            // The tag matches the unique work name, so cancelUniqueWork(id) in clear and clearAll
            // reaches this work.
            workRequest = new OneTimeWorkRequest.Builder(BatcherJobService.class)
                    .setInputData(data)
                    .setConstraints(constraints)
                    .addTag(requestId)
                    .build();

            WorkManager.getInstance(context).enqueueUniqueWork(
                    requestId,
                    ExistingWorkPolicy.KEEP,
                    (OneTimeWorkRequest) workRequest);
        }
    }

    /**
     * The callback is overwritten on every call, so only the latest one is invoked. The count
     * travels boxed in msg.obj.
     */
    public void handleMediumPriorityEvents(int requestCount, ConnectCallBack connectCallBack) {
        this.connectCallBack = connectCallBack;
        Message msg = mBaseHandler.obtainMessage(BaseHandler.MEDIUM_PRIORITY_EVENTS);
        msg.obj = requestCount;
        mBaseHandler.sendMessageDelayed(msg, 0);
    }

    /*
    * Send the medium priority events if requested count is equal to the given request count*/
    public void callMediumPriorityEvents(int requestCount, int mediumRequestCount) {
        // requestCount is the database count and mediumRequestCount is the caller's count.
        // Example: caller 5 and database 5 sends; caller 5 and database 4, or both 0, sends
        // nothing.
        if (requestCount > 0 && requestCount == mediumRequestCount) {
            processMediumRequest();
            if (connectCallBack != null) {
                connectCallBack.callStopAndStartAlarmService();
            }
        }
    }

    public interface ConnectCallBack {
        void callStopAndStartAlarmService();
    }

    public void addToBatch(String httpMethod, String serverUrl, String payload,
                           boolean isImmediateRequest, boolean isMediumPriority, boolean isGzippedRequest, boolean isOmEvent) {


        addRequest(serverUrl, httpMethod, payload, isImmediateRequest, isMediumPriority, isGzippedRequest, isOmEvent);
    }


    /**
     * Used for direct sends. isMediumPriority is always false here, so these responses carry arg1
     * 0. The two-argument overloads do nothing.
     */
    NetworkCallbackObject mCallbackObject = new NetworkCallbackObject() {
        @Override
        public void onSuccess(Object syncState, String requestId, String url) {
            Batcher.INSTANCE.onResponse(requestId, true, false, url);
        }

        @Override
        public void onFailure(Throwable e, String requestId, String url) {
            Batcher.INSTANCE.onResponse(requestId, false, false, url);
        }

        @Override
        public void onSuccess(Object syncState, String s) {

        }

        @Override
        public void onFailure(Throwable e, String s) {

        }
    };

    /**
     * May be called from network or main threads. It only posts a message, and the database update
     * happens on the handler thread.
     */
    public void onResponse(String id, boolean isSucess, boolean isMediumPriority, String url) {
        Message msg = mBaseHandler.obtainMessage(isSucess ? BaseHandler.ON_RESPONSE_SUCCESS : BaseHandler.ON_RESPONSE_FAILURE);
        //Based on the number of retry counts set the response type
        if (url != null && url.equals(mNetworkInterface.getPushAcknowledgeURL())) {
            // While the stored count is below the configured count, a push-acknowledge failure
            // becomes a retry and the count goes up. With a configured count of 3, failures one to
            // three retry (0→1→2→3). The fourth resets the count to 0 and is a plain failure, and
            // any success resets the count to 0.
            if (!isSucess) {
                if (mNetworkInterface.getConfigPushAckRetryCount() > mNetworkInterface.getPushAckRetryCount()) {
                    msg = mBaseHandler.obtainMessage(BaseHandler.ON_RESPONSE_RETRY);
                    mNetworkInterface.setPushAckRetryCount(mNetworkInterface.getPushAckRetryCount() + 1);
                } else if (mNetworkInterface.getPushAckRetryCount() == mNetworkInterface.getConfigPushAckRetryCount()) {
                    mNetworkInterface.setPushAckRetryCount(0);
                }
            } else {
                mNetworkInterface.setPushAckRetryCount(0);
            }
        }
        msg.obj = id;
        msg.arg1 = (isMediumPriority ? 1 : 0);
        mBaseHandler.sendMessage(msg);
    }

    private void createRequest(final String methodType, final String url, final byte[] request, final String requestId, final boolean isGzippedRequest) {
        // mCallbackObject is a field of the enum singleton, so this weak reference keeps a
        // strongly reachable target.
        createRequest(methodType, url, request, requestId, isGzippedRequest,new WeakReference<NetworkCallbackObject>(mCallbackObject));
    }

    public void createRequest(final String methodType, final String url, final byte[] request, final String requestId, final boolean isGzippedRequest,final WeakReference<NetworkCallbackObject> callbackWeakReference) {
        mNetworkInterface.createServerRequest(callbackWeakReference, methodType, url, request, requestId, isGzippedRequest);
    }

    public void cancelRequest(String tag) {
        mNetworkInterface.cancelRequest(tag);
    }

    /**
     * Rows for every URL are deleted in finally, even if cancelling work throws
     * IllegalArgumentException. Null ids are skipped.
     */
    public void clear(ArrayList<String> urlArray) {
        try {
            List<String> requestIds = dbHelper.getRequestIds(urlArray);
            for (String id : requestIds) {
                if (id != null) {
                    WorkManager.getInstance(context).cancelUniqueWork(id);
                }
            }
        } catch (IllegalArgumentException e) {
            OLog.w(e, "batcher cancel error");
        } finally {
            for (String url : urlArray) {
                dbHelper.deleteRequestForUrl(url);
            }
        }
    }

    public void clearAll() {
        try {
            // Only work for requests in SENDING is cancelled, but flushAll runs either way.
            List<String> requestIds = dbHelper.getRequestIds(Status.SENDING);
            for (String id : requestIds) {
                WorkManager.getInstance(context).cancelUniqueWork(id);
            }
        } catch (IllegalArgumentException e) {
            OLog.w(e, "batcher cancel all error");
        } finally {
            dbHelper.flushAll();
        }
    }

    public void resetAll() {
        dbHelper.resetAll();
    }

    public void onSuccess(String requestId, int IsMediumPriority) {
        dbHelper.deleteRequest(requestId, IsMediumPriority);
    }

    public void onFailure(String requestId, int IsMediumPriority) {
        dbHelper.setStatusForRequestId(requestId, Status.FAILED, IsMediumPriority);
    }

    public void onAppUpgrade() {
        Message msg = mBaseHandler.obtainMessage(BaseHandler.ON_APP_UPGRADE);
        mBaseHandler.sendMessage(msg);
    }

    /**
     * Default is 10 until setOmBatchSize changes it.
     */
    private int omBatchSize = 10;

    public int getOmBatchSize() {
        return omBatchSize;
    }

    public void setOmBatchSize(int omBatchSize) {
        this.omBatchSize = omBatchSize;
    }

    public BatchedObject readRequestsForRequestID(String requestID, boolean priorityOrder) {
        return dbHelper.readRequestsForRequestID(requestID, priorityOrder);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {


        private String url;

        private String data;

        private String method;

        private Map<String, String> mapData;

        private boolean immediate = false;

        private boolean mediumPriority = false;


        private boolean gzip = false;

        private boolean isOmEvent = false;

        /**
         * @param data A Map object to be sent as a request, serialized as a JSON object
         */
        public Builder mapData(Map<String, String> data) {
            Preconditions.checkNotNull(data, "%s cannot be null", "mapData");
            mapData = data;
            return this;
        }

        /**
         * Send data as a string.
         *
         * @param data the request payload
         */
        public Builder data(String data) {
            Preconditions.checkNotNull(data, "%s cannot be null", "data");
            this.data = data;
            return this;
        }

        /**
         * @param method A Method enum Signifies what http method is used to send this request
         */
        public Builder method(Method method) {
            Preconditions.checkNotNull(method, "%s cannot be null", "method");
            this.method = method.toString();
            return this;
        }

        public Builder url(String url) {
            Preconditions.checkNotNull(url, "%s cannot be null", "url");
            this.url = url;
            return this;
        }

        /**
         * Marks this event to be sent immediately to the server
         */
        public Builder immediate() {
            this.immediate = true;
            return this;
        }


        public Builder mediumPriority() {
            this.mediumPriority = true;
            return this;
        }

        /**
         * Marks the payload to be gzipped before sending
         */
        public Builder gzip() {
            this.gzip = true;
            return this;
        }


        public Builder isOmEvent(boolean isOmEvent) {
            this.isOmEvent = isOmEvent;
            return this;
        }

        public void batch() {
            // data and mapData are mutually exclusive. Setting both throws before the URL is
            // checked.
            if (mapData != null && data != null) {
                throw new IllegalArgumentException("Cannot hava both mapData and data");
            }
            try {
                // The URL is parsed only to validate it. A malformed URL is reported and the
                // request is dropped, without throwing to the caller.
                new URL(url);
                if (mapData != null) {
                    data = new JSONObject(mapData).toString();
                }
                INSTANCE.addToBatch(method, url, data, immediate, mediumPriority, gzip, isOmEvent);
            } catch (MalformedURLException e) {
                OLog.report(e, "Invalid URL", (Object) null);
            }
        }
    }


}
