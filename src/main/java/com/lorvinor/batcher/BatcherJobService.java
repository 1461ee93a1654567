package com.lorvinor.batcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.lorvinor.batcher.models.BatchedObject;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.NetworkCallbackObject;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the stored batch for the request id in its input data. Each send has a timeout of 30 *
 * 1000 = 30000 ms.
 */
public class BatcherJobService extends ListenableWorker {

    public static final int TIME_OUT_MILLIS = 30 * 1000;

    private static final String TAG = BatcherJobService.class.getSimpleName();

    public BatcherJobService(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    private static String jobKeyFor(String requestId, boolean isMedium) {
        return isMedium ? requestId + "_medium" : requestId;
    }

    private static class JobData {

        private final Runnable runnable;

        private final NetworkCallbackObject networkCallback;

        JobData(Runnable runnable, NetworkCallbackObject networkCallback) {
            this.runnable = runnable;
            this.networkCallback = networkCallback;
        }
    }

    /**
     * Timeouts run on the main looper while network callbacks may arrive on other threads. The
     * check inside mLock decides the outcome: whichever of success, failure, timeout or stop
     * removes the entry first is the only one to complete the future.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    private Map<String, JobData> mJobDataMap = new HashMap<>();

    private final Object mLock = new Object();

    @Override
    public void onStopped() {
        super.onStopped();
        // Cancels the network request and drops the pending timeout, so nothing reports a result
        // after the stop.
        if (getInputData() != null) {
            String batchRequestId = getInputData().getString(Batcher.REQUEST_ID);
            Batcher.INSTANCE.cancelRequest(batchRequestId);

            for (boolean isMedium : new boolean[]{false, true}) {
                String key = jobKeyFor(batchRequestId, isMedium);
                if (mJobDataMap.containsKey(key)) {
                    synchronized (mLock) {
                        if (mJobDataMap.containsKey(key)) {
                            mHandler.removeCallbacks(mJobDataMap.get(key).runnable);
                            mJobDataMap.remove(key);
                        }
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // The future is completed only from call(). The returned string is just the adapter's
        // debug label.
        return CallbackToFutureAdapter.getFuture((completer) -> {
            Data inputData = getInputData();
            if (inputData != null) {

                String requestId = inputData.getString(Batcher.REQUEST_ID);
                BatcherWorkerThread.INSTANCE.post(TAG, new Runnable() {
                    @Override
                    public void run() {

                        // Both calls share one completer and keep one entry per priority, and
                        // the first completion fixes the result.
                        BatchedObject batchedObject = Batcher.INSTANCE.readRequestsForRequestID(requestId, false);
                        BatchedObject mediumObject = Batcher.INSTANCE.readRequestsForRequestID(requestId, true);
                        if (batchedObject != null || mediumObject == null) {
                            call(batchedObject, requestId, completer, false);
                        }
                        if (mediumObject != null) {
                            call(mediumObject, requestId, completer, true);
                        }
                    }
                });
            }
            return "";
        });
    }

    /**
     * If the batched object is non-null create a network request to the server using INetwork
     *
     * @param batchedObject -- Batched object read from the DB
     * @param requestId     -- The request ID associated
     * @param completer     -- The Completer of the work's future
     * @param isMedium      -- Whether the request is of MEDIUM PRIORITY EVENTS
     */
    private void call(@Nullable BatchedObject batchedObject, String requestId, final CallbackToFutureAdapter.Completer<Result> completer, boolean isMedium) {
        if (batchedObject != null) {
            final String jobKey = jobKeyFor(requestId, isMedium);
            NetworkCallbackObject callbackObject = new NetworkCallbackObject() {
                /**
                 * On request failure set the exception on the completer and remove the timeout
                 * callback
                 */
                @Override
                public void onFailure(final Throwable failureObject, final String requestId, final String url) {
                    // The response is reported to Batcher before the map check, so the stored
                    // status updates even if this worker no longer holds the entry.
                    Batcher.INSTANCE.onResponse(requestId, false, isMedium, url);
                    if (mJobDataMap.containsKey(jobKey)) {
                        synchronized (mLock) {
                            if (mJobDataMap.containsKey(jobKey)) {
                                mHandler.removeCallbacks(mJobDataMap.get(jobKey).runnable);
                                mJobDataMap.remove(jobKey);
                                completer.setException(failureObject);
                            }
                        }
                    }
                }

                /**
                 * Against Successful Request remove timeout callback and set result
                 *
                 * @param response -- raw server response can be any object
                 * @param tag      --Tag/RequestId associated with a specific request
                 * @param url      --url for a given request(used for checking with push acknowledge)
                 */
                @Override
                public void onSuccess(final Object response, final String tag, final String url) {
                    Batcher.INSTANCE.onResponse(tag, true, isMedium, url);
                    if (mJobDataMap.containsKey(jobKey)) {
                        synchronized (mLock) {
                            if (mJobDataMap.containsKey(jobKey)) {
                                mHandler.removeCallbacks(mJobDataMap.get(jobKey).runnable);
                                mJobDataMap.remove(jobKey);
                                completer.set(Result.success());
                            }
                        }
                    }
                }

                @Override
                public void onSuccess(Object syncState, String s) {

                }

                @Override
                public void onFailure(Throwable e, String s) {

                }
            };
            String method = batchedObject.getMethod();
            String url = batchedObject.getUrl();
            boolean compression = batchedObject.isCompressed();
            byte[] data = batchedObject.getData();
            try {
                //Create a URL instance so that malformed URLs can be caught
                new URL(url);
                Runnable timeoutCallback = new Runnable() {
                    @Override
                    public void run() {
                        //Cancel the request if request cancellation is supported
                        Batcher.INSTANCE.cancelRequest(requestId);
                        //Report the failure
                        Batcher.INSTANCE.onResponse(requestId, false, isMedium, url);
                        //Remove it from the local job data map and set the completer data
                        if (mJobDataMap.containsKey(jobKey)) {
                            synchronized (mLock) {
                                if (mJobDataMap.containsKey(jobKey)) {
                                    mJobDataMap.remove(jobKey);

                                    completer.set(Result.failure());
                                }
                            }
                        }
                    }
                };
                // 30 s after sending, the timeout cancels the request, reports a failure and ends
                // the work as failure.
                mHandler.postDelayed(timeoutCallback, TIME_OUT_MILLIS);
                synchronized (mLock) {
                    mJobDataMap.put(jobKey, new JobData(timeoutCallback, callbackObject));
                }
                Batcher.INSTANCE.createRequest(method, url, data, requestId, compression, new WeakReference<>(callbackObject));
            } catch (MalformedURLException e) {
                OLog.report(e, "Invalid URL", (Object) null);
                // An unparsable URL is reported as success, which makes Batcher delete the stored
                // row so it is never retried. The map has no entry yet, so only setException
                // completes the future.
                callbackObject.onSuccess(null, requestId, url);
                completer.setException(e);
            }
        } else {
            // No batch is stored for this id and priority. This completes the shared future with
            // failure at once.
            completer.set(Result.failure());
        }
    }
}
