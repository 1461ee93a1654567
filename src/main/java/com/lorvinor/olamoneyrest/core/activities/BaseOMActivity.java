/*
 * Base screen that the app's activities extend; it sets up session state, a shared progress
 * dialog, the theme, a secure window, payment and update view models, and back handling in
 * onCreate. Each onResume checks login, may start a biometric prompt, and then either refreshes
 * the auth token or shows an offline overlay, depending on connectivity. Token refresh calls
 * authorize and posts a 10-second timeout that reports a synthetic error 10 into onFailure.
 * onFailure retries once for codes 2 and 10, then finishes through the onPostAuthSuccess or
 * onPostAuthFailure hooks. Subclasses opt into the connectivity and update snackbars by returning
 * a view from getBaseView, which by default returns null.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.lorvinor.customer.auth.AuthCallback;
import com.lorvinor.customer.auth.AuthError;
import com.lorvinor.customer.auth.AuthToken;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.events.OMDataConnectivityEvent;
import com.lorvinor.olamoneyrest.core.viewmodel.InAppUpdateViewModel;
import com.lorvinor.olamoneyrest.core.viewmodel.JuspayPaymentViewModel;
import com.lorvinor.olamoneyrest.core.widgets.ShortcutSnackbar;
import com.lorvinor.olamoneyrest.kyc.CameraActivity;
import com.lorvinor.olamoneyrest.models.enums.InAppUpdateStatus;
import com.lorvinor.olamoneyrest.utils.BiometricCallback;
import com.lorvinor.olamoneyrest.utils.BiometricHelper;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.PermissionUtil;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class BaseOMActivity extends AppCompatActivity implements com.lorvinor.customer.auth.AuthCallback,BiometricCallback {

    /**
     * Weak reference to this activity, given to the client's auth listeners and read by the
     * timeout runnable so neither holds the activity directly.
     */
    private WeakReference<com.lorvinor.customer.auth.AuthCallback> wAuthCallback;
    protected OMSessionInfo mOMSessionInfo;
    private Snackbar mSnackbar;
    private boolean mShouldReactToConnectivityChange = true;
    private OlaClient mOlaClient;
    /**
     * Number of outstanding showProgressDialog calls not yet matched by hideProgressDialog; kept
     * at zero or above.
     */
    private int mProgressDialogRequestCount;
    /**
     * Authorize retries spent in the current refresh; reset to 0 by checkAndRefreshToken and
     * capped at one retry by onFailure.
     */
    private int mRetries;
    /**
     * Update snackbar created on first use and reused afterwards; the tag on its add button
     * records which update status it shows.
     */
    private ShortcutSnackbar mUpdateSnackbar;
    /**
     * Display time in milliseconds for the restart prompt (status 101); the download prompt
     * (status 100) uses the shorter value below.
     */
    private static final int IN_APP_UPDATE_RESTART_TIMEOUT = 10000;
    private static final int IN_APP_UPDATE_DOWNLOAD_TIMEOUT = 5000;
    private ProgressDialog mProgressDialog;

    /**
     * Milliseconds to wait for an auth callback before the timeout runnable reports error 10.
     */
    private static final int AUTH_TIMEOUT_SHORT = 10000;

    protected JuspayPaymentViewModel mJuspayViewModel;

    private InAppUpdateViewModel mInAppUpdateViewModel;

    /**
     * Transparent overlay that consumes touches while offline; built once and then added or
     * removed as connectivity changes.
     */
    private FrameLayout mTouchKillerView;
    /**
     * Tracks whether the overlay is attached, so a repeated disconnect does not add the same view
     * twice, which would throw because it already has a parent.
     */
    private boolean mTouchKillerAdded;
    private boolean mShouldLaunchSplashWhenLoggedOut = true;
    /**
     * True from the moment authorize is called until onSuccess or the final onFailure path, so the
     * timeout runnable and the retry check act only during a live request.
     */
    private boolean mAuthorizeCalled;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOMSessionInfo = OMSessionInfo.getInstance();
        mOMSessionInfo.registerReceiver(this);
        // The dialog is not cancelable, so the user cannot dismiss it; it closes only when
        // hideProgressDialog brings the request count to zero or when onDestroy runs.
        mProgressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        mProgressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(this, R.drawable.om_loader_progress_background));
        mProgressDialog.setCancelable(false);
        mOlaClient = OlaClient.getInstance(this);

        if (!mOMSessionInfo.isThisCabsApp()) {
            // The activity is handed to the client only outside the cabs app, and only through a
            // weak reference.
            mOlaClient.setActivityContext(new WeakReference<>(this));
        }

        if (wAuthCallback == null) {
            wAuthCallback = new WeakReference<com.lorvinor.customer.auth.AuthCallback>(this);
        }

        // Auth callbacks, the timeout runnable and the post-auth hooks all go through this
        // main-thread handler, so one removeCallbacksAndMessages(null) cancels every pending one.
        mAuthHandler = new Handler(Looper.getMainLooper());

        // Must run before any layout is inflated, since the theme decides how views are styled.
        applyTheme();

        if (!mOMSessionInfo.isThisCabsApp()) {
            // The update view model exists only outside the cabs app; every update path below is
            // reached only through this observer or through lookForUpdate, which checks the same
            // condition.
            mInAppUpdateViewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(InAppUpdateViewModel.class);

            mInAppUpdateViewModel.getUpdateStatusLiveData().observe(this, this::onInAppUpdateStatusChanged);
            mInAppUpdateViewModel.listenForUpdateStatus();
        }

        // FLAG_SECURE blocks screenshots and screen capture for every activity extending this
        // class.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        mJuspayViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(JuspayPaymentViewModel.class);

        // Paired with decrementActivitiesInStack in onDestroy, so the session keeps a live count
        // of these activities.
        mOMSessionInfo.incrementActivitiesInStack();
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The payment service gets the first chance to consume back; only if it is absent
                // or returns false does the activity run onOverrideBackPress, which finishes by
                // default.
                if (mJuspayViewModel.getHyperService() == null || !mJuspayViewModel.getHyperService().onBackPressed()) {
                    onOverrideBackPress();
                }
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Sticky registration delivers the last posted connectivity event right away, so a screen
        // that starts while offline shows the overlay at once.
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Runs only when logged in, and starts a refresh whose outcome arrives in onSuccess, onFailure
     * or the timeout runnable after 10000 ms.
     */
    protected void checkAndRefreshToken() {
        if (mOlaClient.isLoggedIn()) {
            mAuthorizeCalled = true;
            // Each showProgressDialog here is matched by exactly one hideProgressDialog, either in
            // onSuccess or in the final branch of onFailure.
            if (showProgressForToken()) {
                showProgressDialog();
            }
            mRetries = 0;
            mOlaClient.addAuthChangeListener(wAuthCallback);
            mOlaClient.authorize();
            mAuthHandler.postDelayed(mAuthCallbackTimeoutRunnable, AUTH_TIMEOUT_SHORT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In the cabs app, a set app-status flag makes this resume show the biometric prompt once;
        // the flag is cleared first so later resumes skip it, and the personal-loan camera flow is
        // excluded.
        if(OMSessionInfo.getInstance().isThisCabsApp() && OMSessionInfo.getInstance().getAppStatus() && !CameraActivity.isFromPersonalLoan) {
            OMSessionInfo.getInstance().setAppStatus(false);
            BiometricHelper helper = new BiometricHelper(this,this);
            helper.initializeBiometricPrompt(this);
        }
        if (!mOlaClient.isLoggedIn()) {
            // When logged out, the default is to restart at the package's launch activity and
            // finish this one, skipping the connectivity work; subclasses that disable this get
            // onLoggedOut instead and the method carries on.
            if (mShouldLaunchSplashWhenLoggedOut) {
                PackageManager packageManager = getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(getPackageName());
                startActivity(intent);
                finish();
                return;
            }

            onLoggedOut();
        }

        if (Utils.hasDataConnectivity(this)) {
            // On resume, the token refresh and a silent restore (no "connected" snackbar) run only
            // when data is available; otherwise the offline overlay is shown.
            checkAndRefreshToken();
            onInternetRestored(false);
        } else {
            onInternetDisconnected();
        }
    }

    protected boolean showProgressForToken() {
        return true;
    }

    protected void onLoggedOut() {
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Opens the permission screen for a logged-in user outside the cabs app when no SIM
        // binding data exists and phone-state permission is missing; disabling splash launch also
        // skips this check.
        if (OMSessionInfo.getInstance().getSimBindingData() == null && !mOMSessionInfo.isThisCabsApp() && mOlaClient.isLoggedIn() && mShouldLaunchSplashWhenLoggedOut && !PermissionUtil.isPermissionGranted(this, Manifest.permission.READ_PHONE_STATE)) {
            Intent intent = new Intent(this, PermissionActivity.class);
            startActivity(intent);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread by EventBus for every connectivity event while registered, which
     * is between onStart and onStop.
     */
    public void onEventMainThread(OMDataConnectivityEvent event) {
        if (!event.isConnected()) {
            onInternetDisconnected();
        } else {
            onInternetRestored(true);
        }
    }

    private void onInternetDisconnected() {
        // The event is tagged before the flag check, so it is recorded even when the screen
        // ignores connectivity changes.
        EventTagger.tagConfigEvent("om_internet_disconnected","");
        if (mShouldReactToConnectivityChange) {
            ViewGroup rootView = getBaseView();
            if (rootView != null) {
                // The indefinite snackbar is made once and then reused, so repeated disconnects
                // show the same snackbar.
                if (mSnackbar == null) {
                    mSnackbar = Snackbar.make(rootView, R.string.cant_connect_internet, Snackbar.LENGTH_INDEFINITE);
                }

                addTouchKiller(rootView);

                if (makeTransparentWhenOnOffline()) {
                    // Half alpha dims the base view; onInternetRestored sets it back to 1.0 under
                    // the same override check.
                    rootView.setAlpha(0.5F);
                }

                mSnackbar.show();
            }
        }
    }

    private void onInternetRestored(boolean showSnackBar) {
        EventTagger.tagConfigEvent("om_internet_restored","");
        if (mShouldReactToConnectivityChange) {
            if (mSnackbar != null) {
                mSnackbar.dismiss();
            }
            // Nothing changes on screen unless a subclass supplies a base view, but a stored
            // snackbar is still dismissed above.
            View rootView = getBaseView();
            if (rootView != null) {
                removeTouchKiller();
                if (makeTransparentWhenOnOffline()) {
                    rootView.setAlpha(1.0F);
                }
                if (showSnackBar) {
                    Snackbar.make(rootView, R.string.connected_to_internet, Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void addTouchKiller(View baseView) {
        ViewGroup contentRoot = findViewById(android.R.id.content);
        if (contentRoot != null) {
            if (mTouchKillerView == null) {
                ViewGroup.LayoutParams layoutParams = baseView.getLayoutParams();
                mTouchKillerView = new FrameLayout(this);
                // The overlay copies the base view's width and height params and starts 56 dp
                // lower, which leaves the top strip of the screen touchable.
                FrameLayout.LayoutParams killerLayoutParams = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
                killerLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.margin_56);
                mTouchKillerView.setLayoutParams(killerLayoutParams);
                mTouchKillerView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                // Returning true consumes every touch, so views beneath the overlay get no input
                // while offline.
                mTouchKillerView.setOnTouchListener((v, event) -> true);
            }
            if (!mTouchKillerAdded) {
                mTouchKillerAdded = true;
                contentRoot.addView(mTouchKillerView);
            }
        }
    }

    private void removeTouchKiller() {
        if (mTouchKillerView == null) {
            return;
        }
        ViewGroup contentRoot = findViewById(android.R.id.content);
        if (contentRoot != null) {
            // Removing a view that is not attached does nothing, so calling this on repeated
            // restores is harmless.
            contentRoot.removeView(mTouchKillerView);
            mTouchKillerAdded = false;
        }
    }

    @Override
    protected void onDestroy() {
        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }

        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Cleared so that later showProgressDialog and hideProgressDialog calls skip the
            // dialog instead of touching a dismissed one.
            mProgressDialog = null;
        }
        mOMSessionInfo.decrementActivitiesInStack();
        super.onDestroy();
    }

    /**
     * Subclasses return the view that hosts the snackbars and the overlay; null turns off the
     * offline overlay and the update prompts.
     */
    protected ViewGroup getBaseView() {
        return null;
    }

    protected boolean makeTransparentWhenOnOffline() {
        return true;
    }

    protected void applyTheme() {
        if (mOMSessionInfo.isThisCabsApp()) {
            setTheme(R.style.OlaMoneyTheme);
        } else {
            setTheme(R.style.OlaMoneyAppTheme);
        }
    }

    protected void showInfoDialog(String message) {
        LollipopAlertDialog.showInfoDialog(this, getString(R.string.alert), message, getString(R.string.okay), null);
    }

    protected void lookForUpdate() {
        if (!mOMSessionInfo.isThisCabsApp()) {
            mInAppUpdateViewModel.lookForUpdate(this);
        }
    }

    // 100: update available for download, 101: update downloaded and ready to install
    private void onInAppUpdateStatusChanged(@InAppUpdateStatus Integer status) {
        // The status arrives boxed and is unboxed by the switch, so a null value posted to the
        // LiveData would throw here.
        switch (status) {
            case 100:
                showDownloadUpdateSnackbar();
                break;

            case 101:
                showInstallUpdateSnackbar();
                break;

            default:
                // nothing to do
                break;
        }
    }

    private void showDownloadUpdateSnackbar() {
        ViewGroup viewGroup = getBaseView();
        if (viewGroup == null) {
            return;
        }

        showInAppUpdateSnackbar(viewGroup, 100);
    }

    private void showInstallUpdateSnackbar() {
        ViewGroup viewGroup = getBaseView();
        if (viewGroup == null) {
            return;
        }

        showInAppUpdateSnackbar(viewGroup, 101);
    }

    private void showInAppUpdateSnackbar(ViewGroup baseView, @InAppUpdateStatus int status) {
        // Only a FrameLayout base view gets the update snackbar; any other container quietly skips
        // it.
        if (!(baseView instanceof FrameLayout)) {
            return;
        }

        // Example: status 101 gives 10000 ms to tap restart, while status 100 gives 5000 ms to tap
        // download.
        int duration = status == 101 ? IN_APP_UPDATE_RESTART_TIMEOUT : IN_APP_UPDATE_DOWNLOAD_TIMEOUT;

        if (mUpdateSnackbar == null) {
            // create a new shortcut snackbar
            final ViewGroup content = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_shortcut_snackbar, baseView, false);
            setSnackbarTexts(content, status);
            // The shortcut listener tags analytics when the snackbar is shown and when it times
            // out.
            mUpdateSnackbar = ShortcutSnackbar.make(baseView, content, duration, mShortcutListener);
        } else if (((Integer) mUpdateSnackbar.findViewById(R.id.add_button).getTag()) != status) {
            // change of state for update. so need to change the add button tag in this case
            setSnackbarTexts(mUpdateSnackbar, status);
            // Unboxing the tag compares values, so a 100 to 101 change rewrites the texts and
            // duration, while the same status only reshows it.
            mUpdateSnackbar.setDuration(duration);
        }

        // reshow for all cases (if already shown, then it will probably be reset)
        mUpdateSnackbar.show();
    }

    private void setSnackbarTexts(ViewGroup content, @InAppUpdateStatus int status) {
        // Any status other than 100 is handled as the restart case.
        if (status == 100) {
            // set the texts to download
            ((TextView) content.findViewById(R.id.header_text)).setText(R.string.update_available);
            ((TextView) content.findViewById(R.id.add_button)).setText(R.string.download);

            View crossView = content.findViewById(R.id.cross_button);
            // The cross button shares the update listener; its id is not add_button, so a tap just
            // dismisses the snackbar.
            crossView.setOnClickListener(mUpdateClickListener);
        } else {
            // set the texts to restart
            ((TextView) content.findViewById(R.id.header_text)).setText(R.string.update_downloaded);
            ((TextView) content.findViewById(R.id.add_button)).setText(R.string.restart);
            // only restart. no cancel for this case
            content.findViewById(R.id.cross_button).setVisibility(View.GONE);
        }

        // And set the tag as well as the click listener
        View addView = content.findViewById(R.id.add_button);
        // The tag is read by the click listener to choose download or restart, and by
        // showInAppUpdateSnackbar to spot a status change.
        addView.setTag(status);
        addView.setOnClickListener(mUpdateClickListener);
    }

    private final View.OnClickListener mUpdateClickListener = v -> {
        if (mUpdateSnackbar != null) {
            // Dismissed before acting on the click, so the snackbar closes whichever button is
            // tapped.
            mUpdateSnackbar.dismiss();
        }

        int id = v.getId();


        if (id == R.id.add_button) { // the add button acts as download or restart, depending on its tag
            // call based on status
            if ((Integer) v.getTag() == 100) {
                mInAppUpdateViewModel.startFlexibleUpdate(BaseOMActivity.this);
            } else if ((Integer) v.getTag() == 101) {
                mInAppUpdateViewModel.completeUpdate();
            }
        }
    };

    private ShortcutSnackbar.ShortcutListener mShortcutListener = new ShortcutSnackbar.ShortcutListener() {
        @Override
        public void onShortcutShown() {
            // tag which update stage was shown
            if (Integer.valueOf(100).equals(mInAppUpdateViewModel.getUpdateStatusLiveData().getValue())) {
                EventTagger.tagInAppUpdateAvailableShown("flexible");
            } else {
                EventTagger.tagInAppUpdateInstallShown();
            }
        }

        @Override
        public void onTimeout() {
            if (Integer.valueOf(100).equals(mInAppUpdateViewModel.getUpdateStatusLiveData().getValue())) {
                EventTagger.tagInAppUpdateAvailableIgnored();
            } else {
                EventTagger.tagInAppUpdateInstallIgnored();
            }
        }
    };


    protected void updateConnectivityReactionFlag(boolean shouldReactToConnectivityChange) {
        mShouldReactToConnectivityChange = shouldReactToConnectivityChange;
    }

    protected void autoLaunchSplashWhenLoggedOut(boolean launchSplashWhenLoggedOut) {
        mShouldLaunchSplashWhenLoggedOut = launchSplashWhenLoggedOut;
    }

    public void showProgressDialog() {
        try {
            if (!isFinishing()) {
                mProgressDialogRequestCount++;
                // After the increment the count is always at least 1, so the dialog is shown
                // whenever it exists and is not already showing.
                if (mProgressDialog != null && !mProgressDialog.isShowing() && mProgressDialogRequestCount > 0) {
                    mProgressDialog.show();
                }
            }

        } catch (Exception e) {
            // A failure to show the window is recorded as an analytics event instead of crashing
            // the activity.
            mOMSessionInfo.tagFirebaseEvent("bad_window_exception", new Bundle());
        }
    }

    public void hideProgressDialog() {
        // Example: two shows then one hide leave the count at 1 and the dialog up; a second hide
        // brings it to 0 and dismisses it; an extra hide gives -1, which is reset to 0.
        mProgressDialogRequestCount--;
        if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialogRequestCount <= 0) {
            mProgressDialog.dismiss();
        }
        if (mProgressDialogRequestCount < 0) {
            mProgressDialogRequestCount = 0;
        }
    }

    //////////////////////////////// Auth callback//////////////////////////////////

    private Handler mAuthHandler;

    @Override
    public void onSuccess(AuthToken authToken) {
        EventTagger.tagConfigEvent("KYC_token_success","");
        hideProgressDialog();
        mAuthorizeCalled = false;
        // Pending callbacks are cleared before onPostAuthSuccess is posted; reversing the order
        // would cancel the hook along with the timeout.
        mAuthHandler.removeCallbacksAndMessages(null);
        mOlaClient.removeAuthChangeListener(wAuthCallback);
        // The new access token and encrypted id go into the shared session before subclasses react
        // in onPostAuthSuccess.
        mOMSessionInfo.setAccessToken(authToken.getAccessToken());
        mOMSessionInfo.setEncryptedUserId(mOlaClient.getEncryptedId());
        mAuthHandler.post(this::onPostAuthSuccess);
    }


    @Override
    public void onFailure(AuthError authError) {
        EventTagger.tagConfigEvent("inside_token_failiure","");
        // retry once for error codes 2 and 10 (10 is the local timeout)
        if (mAuthorizeCalled && (authError.getErrorCode() == 2 || authError.getErrorCode() == 10) && mRetries < 1) {
            if (!isFinishing()) {
                mOlaClient.authorize();
                mAuthHandler.postDelayed(mAuthCallbackTimeoutRunnable, AUTH_TIMEOUT_SHORT);
                mRetries++;
            }
        } else {
            // The final branch undoes what checkAndRefreshToken set up: it hides the dialog,
            // clears the flag, drops pending timeouts and removes the listener before posting the
            // failure hook.
            hideProgressDialog();
            mAuthorizeCalled = false;
            mAuthHandler.removeCallbacksAndMessages(null);
            mOlaClient.removeAuthChangeListener(wAuthCallback);
            mOMSessionInfo.setEncryptedUserId(mOlaClient.getEncryptedId());
            // The error code and the concrete subclass name are sent together, so failures can be
            // traced to a screen.
            EventTagger.tagAuthFailureEvent(String.valueOf(authError.getErrorCode()), getClass().getSimpleName());

            mAuthHandler.post(this::onPostAuthFailure);
        }
    }

    protected void onPostAuthSuccess() {
    }

    protected void onPostAuthFailure() {
    }

    private Runnable mAuthCallbackTimeoutRunnable = new Runnable() {
        @Override
        public void run() {

            com.lorvinor.customer.auth.AuthCallback authCallback = null;
            if (wAuthCallback != null) {
                authCallback = wAuthCallback.get();
            }
            if (authCallback != null) {
                if (mAuthorizeCalled) {
                    // Reports a local timeout as error code 10, which onFailure treats as
                    // retryable once; after the request ends the flag is false and nothing is
                    // sent.
                    authCallback.onFailure(new AuthError(10, "timeout"));
                }
            }
        }
    };

    public boolean isAuthorizeCallInProgress() {
        return mAuthorizeCalled;
    }

    /**
     * Default back action once the payment service has declined it; subclasses can override this
     * to change back navigation.
     */
    public void onOverrideBackPress() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // hand the results of the in-app update flow to the view model
        if (requestCode == InAppUpdateViewModel.FLEXIBLE_UPDATE_REQUEST_CODE || requestCode == InAppUpdateViewModel.IMMEDIATE_UPDATE_REQUEST_CODE) {
            mInAppUpdateViewModel.onUserAction(requestCode, resultCode);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getWindow().getDecorView().getRootView()!= null){
            // Forces the window's root view visible each time the activity pauses.
            getWindow().getDecorView().getRootView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {

    }

    @Override
    public void onAuthenticationSuccess() {
        Log.e("getIntent","BASEbASEom");

    }

    @Override
    public void onAuthenticationFailed() {

    }
}
