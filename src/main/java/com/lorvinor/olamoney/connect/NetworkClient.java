/*
 * Adapts the connect library's INetwork interface to OlaClient: one shared instance forwards batch
 * requests, image downloads and cancellations to the OlaClient that getInstance sets. A batch
 * request goes out only for the public connect URL or a logged-in user; otherwise the caller's
 * callback gets a failure at once. getInstance must run before any other method, since that call
 * sets the client.
 */
package com.lorvinor.olamoney.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.lorvinor.connect.inapp.InAppImageResponse;
import com.lorvinor.networkinterface.DataRequester;
import com.lorvinor.networkinterface.INetwork;
import com.lorvinor.networkinterface.NetworkCallbackObject;
import com.lorvinor.networkinterface.model.PushStatusModel;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;

import java.lang.ref.WeakReference;

public class NetworkClient implements INetwork {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static NetworkClient sInstance;

    private OlaClient mOlaClient;

    private NetworkClient() {
    }

    /**
     * This method will return single instance of this class
     *
     * @return instance
     */
    public static synchronized NetworkClient getInstance(Context context) {
        // The method is already static synchronized on NetworkClient.class, so this block
        // re-enters the same monitor; the instance is created at most once.
        if (sInstance == null) {
            synchronized (NetworkClient.class) {
                if (sInstance == null) {
                    sInstance = new NetworkClient();
                }
            }
        }
        // Set on every call, not only on creation, so all later requests use the client returned
        // for the most recent caller's context.
        sInstance.mOlaClient = OlaClient.getInstance(context);
        return sInstance;
    }

    @Override
    public void createServerRequest(WeakReference<NetworkCallbackObject> networkCallbackObject, String requestMethod, String url, byte[] requestBody, String requesterTag) {
        // Foreground by default: backgroundTask is passed as false.
        createServerRequest(networkCallbackObject, requestMethod, url, requestBody, requesterTag, false);

    }

    @Override
    public void createServerRequest(WeakReference<NetworkCallbackObject> networkCallbackObject, String requestMethod, String url, byte[] requestBody, String requesterTag, boolean backgroundTask) {
        boolean validationFlag = false;
        NetworkCallbackObject serverCallback;

        // The URL must equal the public connect URL exactly; any other URL needs a logged-in user.
        if (url.equals(mOlaClient.getConnectPublicUrl()) || mOlaClient.isLoggedIn()) {
            validationFlag = true;
        }

        if (validationFlag) {
            mOlaClient.sendBatchRequestAsync(url, requestMethod, requestBody, backgroundTask, requesterTag, networkCallbackObject);
        } else {
            // The weak reference or its target may be gone; then nobody is told of the refusal and
            // the call simply returns.
            serverCallback = networkCallbackObject != null ? networkCallbackObject.get() : null;
            if (serverCallback != null) {
                serverCallback.onFailure(new Throwable("user not logged in"), requesterTag, url);
            }
        }
    }

    @Override
    public void getInAppImage(final WeakReference<DataRequester> listener, int desiredHeight, int desiredWidth, String url, final String tag) {

        // The request holds the listener until its answer: nothing else holds a template that
        // waits for its image, so a collection in between dropped the push or in-app message.
        final DataRequester requester = listener.get();
        // If the listener's target was already collected, requester is null: the image is still
        // fetched, but both callbacks do nothing.
        Response.Listener<Bitmap> listenerBitmap = response -> {
            if (requester != null) {
                // The tag travels with the bitmap so the requester can tell which request the
                // image answers.
                requester.onSuccess(new InAppImageResponse(tag, response));
            }
        };

        Response.ErrorListener errorListener = error -> {
            if (requester != null) {
                requester.onFailure(error);
            }
        };

        // Volley's ImageRequest takes the maximum width before the height, the reverse of this
        // method's parameter order. RGB_565 stores 2 bytes per pixel with no alpha, so a 1080 by
        // 600 image takes 1,296,000 bytes.
        ImageRequest request = new ImageRequest(url, listenerBitmap, desiredWidth, desiredHeight, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, errorListener);
        mOlaClient.makeAsyncImageServerCall(request);
    }

    @Override
    public void cancelRequest(String requesterTag) {
        // Cancels the pending requests registered in OlaClient under this tag.
        mOlaClient.cancelPendingRequests(requesterTag);
    }

    @Override
    public void notifyPushStatus(PushStatusModel pushStatusModel) {
    }
}
