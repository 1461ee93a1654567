/*
 * Base for fragments that refresh the session's auth token each time they resume and then run a
 * subclass hook. onResume registers a weak auth listener with OlaClient. It then starts authorize
 * with a ten-second timeout on a main-thread handler, but only when logged in, online and not
 * hosted by an activity already authorizing. Results, including the timeout, reach the final
 * onSuccess and onFailure, which allow one retry and then post onPostAuth. The window is also
 * marked secure, and a shared bottom-sheet dialog is closed on API results.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.auth.AuthCallback;
import com.lorvinor.customer.auth.AuthError;
import com.lorvinor.customer.auth.AuthToken;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.facilitators.ApiCallback;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.lang.ref.WeakReference;

public abstract class BaseOMFragment extends Fragment implements AuthCallback, ApiCallback {

    private static final int AUTH_TIMEOUT_SHORT = 10000;
    private WeakReference<AuthCallback> mAuthCallback;

    private Handler mAuthHandler;
    protected OMSessionInfo mOMSessionInfo;
    private int mRetries;
    /**
     * True while an authorize started by this fragment awaits its result; the timeout and the
     * retry both depend on it.
     */
    private boolean mAuthorizeCalled;
    private OlaClient mOlaClient;
    protected BottomSheetDialog mActionBottomSheetDialog;

    /**
     * Creates the weak reference only once, so add and remove calls on the client pass the same
     * object.
     */
    private WeakReference<AuthCallback> getAuthCallback() {
        if (mAuthCallback == null) {
            mAuthCallback = new WeakReference<>(this);
        }
        return mAuthCallback;
    }

    /**
     * Reports a timeout with code 10 through onFailure if authorize is still pending when the
     * delay ends; the flag check drops the report once a result has arrived.
     */
    private Runnable mAuthCallbackTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AuthCallback authCallback = null;
            if (mAuthCallback != null) {
                authCallback =  mAuthCallback.get();
            }
            if (authCallback != null && mAuthorizeCalled) {
                // 10: timeout error code
                authCallback.onFailure(new AuthError(10, "timeout"));
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mOlaClient = OlaClient.getInstance(getContext());
        mOMSessionInfo = OMSessionInfo.getInstance();
        mAuthHandler = new Handler(Looper.getMainLooper());
        // FLAG_SECURE keeps the window contents out of screenshots and non-secure displays.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mOlaClient != null) {
            mOlaClient.addAuthChangeListener(getAuthCallback());
            if (mOlaClient.isLoggedIn()
                    && Utils.hasDataConnectivity(requireContext())
                    && getActivity() !=null && !(getActivity() instanceof BaseOMActivity
                    && ((BaseOMActivity) getActivity()).isAuthorizeCallInProgress())) {
                // Resetting the count here gives each resume its own single retry.
                mAuthorizeCalled = true;
                mRetries = 0;
                mOlaClient.authorize();
                mAuthHandler.postDelayed(mAuthCallbackTimeoutRunnable, AUTH_TIMEOUT_SHORT);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mOlaClient != null) {
            // The listener is removed on pause, so the client no longer reaches this fragment
            // through it while the fragment is in the background.
            mOlaClient.removeAuthChangeListener(getAuthCallback());
        }
    }

    @Override
    public void showApiLoader() {
    }

    @Override
    public void onApiFailure(OlaResponse response) {
        // Only code 999 with the bottom sheet open dismisses the sheet and shows the API error
        // toast; other failures are ignored here.
        if (isAdded() && response.which == 999
                && mActionBottomSheetDialog != null
                && mActionBottomSheetDialog.isShowing()) {
            mActionBottomSheetDialog.dismiss();
            Utils.showCustomTextToast(getContext(), getResources().getString(R.string.api_error));
        }
    }

    @Override
    public void onApiSuccess(StatusResponse statusResponse) {
        if (isAdded() && isVisible() && mActionBottomSheetDialog != null
                && mActionBottomSheetDialog.isShowing()) {
            mActionBottomSheetDialog.dismiss();
        }
    }

    @Override
    public final void onSuccess(AuthToken authToken) {
        mAuthorizeCalled = false;
        // Clears the pending timeout and any other queued callbacks, so no timeout failure can
        // follow a success.
        mAuthHandler.removeCallbacksAndMessages(null);
        mOMSessionInfo.setAccessToken(authToken.getAccessToken());
        mOMSessionInfo.setEncryptedUserId(mOlaClient.getEncryptedId());
        mOlaClient.removeAuthChangeListener(mAuthCallback);
        // onPostAuth is posted to the main-looper handler, so it runs after this callback returns.
        mAuthHandler.post(this::onPostAuth);
    }

    /**
     * A network failure (code 2) or timeout (code 10) on the first attempt gets one retry:
     * mRetries goes from 0 to 1 and a fresh ten-second timeout is set, so a second failure falls
     * to the else branch.
     */
    @Override
    public final void onFailure(AuthError authError) {
        // 2: network failure, 10: timeout
        if (mAuthorizeCalled &&
                (authError.getErrorCode() == 2
                        || authError.getErrorCode() == 10) &&
                mRetries < 1) {
            // If the fragment is not visible, the failure is dropped, with no retry and no
            // onPostAuth.
            if (isVisible()) {
                OlaClient.getInstance(getContext()).authorize();
                mRetries++;
                mAuthHandler.removeCallbacks(mAuthCallbackTimeoutRunnable);
                mAuthHandler.postDelayed(mAuthCallbackTimeoutRunnable, AUTH_TIMEOUT_SHORT);
            }
        } else {
            // Any other error, or a failure after the retry, ends the attempt as success does but
            // keeps the old access token, and onPostAuth still runs.
            mAuthorizeCalled = false;
            mAuthHandler.removeCallbacksAndMessages(null);
            mOlaClient.removeAuthChangeListener(mAuthCallback);
            mOMSessionInfo.setEncryptedUserId(mOlaClient.getEncryptedId());
            mAuthHandler.post(this::onPostAuth);
        }
    }

    /**
     * Hook run once an auth attempt ends, whether it succeeded or not; empty by default.
     */
    protected void onPostAuth() {

    }
}
