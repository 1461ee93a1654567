/*
 * Runs the launch screen: it decides whether to close, force a logout, show an upgrade dialog,
 * send the user to onboarding, or load account data before opening OlaMoneyActivity. Without a
 * stored access token it goes to onboarding. With a token and a connection it either refreshes the
 * token first or sends config, user-config, profile and balance requests. All of these requests
 * share one callback. The callback, the two retry runnables and the refresh event handler share
 * the config and profile completion flags, and home is opened only when both flags are set and no
 * forced update is pending. Both navigation paths hold the splash until two seconds after
 * mStartTimestamp.
 */
package com.lorvinor.olamoney.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.olamoney.SessionInfo;
import com.lorvinor.olamoney.gcm.RegistrationIntentService;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.RefreshSuccessEvent;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;
import com.scottyab.rootbeer.RootBeer;

import java.util.Calendar;

import de.greenrobot.event.EventBus;

public class SplashActivity extends AppCompatActivity {

    /**
     * Intent extra key for the forced-upgrade flag; it is honoured only when FORCE_LOGOUT is not
     * also set.
     */
    public static final String FORCE_UPGRADE = "force_upgrade";

    /**
     * Intent extra key for the upgrade dialog text; onCreate turns a missing value into an empty
     * string.
     */
    public static final String FORCE_UPGRADE_MESSAGE = "force_upgrade_message";

    public static final String FORCE_LOGOUT = "force_logout";

    private static final String TAG = SplashActivity.class.getSimpleName();

    private SessionInfo mSessionInfo;

    private OMSessionInfo mOMSessionInfo;

    private OlaClient mOlaClient;

    /**
     * Set when the user-config response demands an update, so canMoveForward stays false and a
     * later profile response cannot navigate past the upgrade dialog.
     */
    private boolean isForceUpdate;

    /**
     * Each flag is set on success, on a failure that is not retried, or both at once when there is
     * no connection; canMoveForward needs both.
     */
    private boolean isProfileCallCompleted, isConfigCallCompleted;

    private Handler mHandler;

    /**
     * Start time in milliseconds, used to keep the splash on screen for at least 2000 ms; it is
     * only set on the non-rooted path.
     */
    private long mStartTimestamp;

    String mAdID;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lorvinor.olamoney.R.layout.activity_splash);
        Log.e("debug", "splash" + OMSessionInfo.getInstance().isDebuggable());
        // If either RootBeer check reports root, the activity shows a toast and finishes before
        // any other field is set up.
        final RootBeer rootBeer = new RootBeer(getApplicationContext());
        if ((rootBeer.isRooted()) || (rootBeer.isRootedWithBusyBoxCheck())) {
            // rooted device.
            Toast.makeText(getApplicationContext(), "Rooted device detected. Closing the application.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            RegistrationIntentService.enqueJob(this);
            mStartTimestamp = Calendar.getInstance().getTimeInMillis();
            mSessionInfo = SessionInfo.getInstance(this);
            mHandler = new Handler(getMainLooper());
            mOMSessionInfo = OMSessionInfo.getInstance();
            mOlaClient = OlaClient.getInstance(this);

            // Forced logout takes priority over forced upgrade, which takes priority over normal
            // forwarding; with no intent none of them runs.
            if (getIntent() != null) {
                final boolean isForceUpgrade = getIntent().getBooleanExtra(FORCE_UPGRADE, false);
                final boolean forceLogout = getIntent().getBooleanExtra(FORCE_LOGOUT, false);
                if (forceLogout) {
                    forceLogoutLogic();
                } else if (isForceUpgrade) {
                    String forceUpgradeMessage = getIntent().getStringExtra(FORCE_UPGRADE_MESSAGE);
                    if (forceUpgradeMessage == null) {
                        forceUpgradeMessage = "";
                    }
                    forceUpgradeLogic(forceUpgradeMessage);
                } else {
                    forwardingLogic();
                }
            }
        }
    }

    /**
     * With no access token, onboarding opens after the rest of the two seconds: 500 ms after start
     * it is posted with a 1500 ms delay, and 2300 ms after start it starts at once.
     */
    private void forwardingLogic() {
        if (TextUtils.isEmpty(mOMSessionInfo.getAccessToken())) {
            final long currentTimestamp = Calendar.getInstance().getTimeInMillis();
            if (currentTimestamp - mStartTimestamp < 2000L) {
                new Handler(getMainLooper()).postDelayed(() -> {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), OnBoardingActivity.class);
                    // CLEAR_TASK together with NEW_TASK replaces the whole task, so Back cannot
                    // return to the splash.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }, 2000L - (currentTimestamp - mStartTimestamp));
            } else {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), OnBoardingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            // When offline, both flags are marked complete so nothing waits on requests that were
            // never sent, and home opens at once.
            if (Utils.hasDataConnectivity(SplashActivity.this)) {
                makeInitCalls();
            } else {
                isConfigCallCompleted = true;
                isProfileCallCompleted = true;
                navigateToHome();
                return;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means RefreshSuccessEvent is only
        // delivered while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current; the routing in onCreate does not run again for the new intent.
        setIntent(intent);
    }

    /**
     * A single callback for every request this screen sends; response.which tells which request
     * answered.
     */
    private final OlaMoneyCallback mOlaMoneyCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            switch (response.which) {
                // The 686 response sets and persists the config flag before it looks at the data.
                // A forced logout is checked before a forced update, and only then is navigation
                // tried. If the data is not a UserConfigResponse, only the profile response can
                // navigate later.
                case 686:
                    isConfigCallCompleted = true;
                    mSessionInfo.setConfigDone(true);
                    if (response.data instanceof UserConfigResponse) {
                        UserConfigResponse configResponse = (UserConfigResponse) response.data;
                        if (configResponse.forceLogout) {
                            forceLogoutLogic();
                        } else if (configResponse.forceUpdate) {
                            // The flag is set before the dialog appears, so canMoveForward blocks
                            // any later navigation.
                            isForceUpdate = true;
                            forceUpgradeLogic(configResponse.reason);
                        } else if (canMoveForward()) {
                            navigateToHome();
                        }
                    }
                    break;

                case 751:
                    isProfileCallCompleted = true;
                    if (canMoveForward()) {
                        navigateToHome();
                    }
                    break;

                // A 730 response starts all four data requests; onFailure does the same, so
                // loading goes on whatever the outcome.
                case 730:
                    mOlaClient.getConfig(mOlaMoneyCallback, null);
                    mOlaClient.getUserConfig(SplashActivity.this, mOlaMoneyCallback, null);
                    mOlaClient.getProfile(mOlaMoneyCallback);
                    mOlaClient.getBalance(mOlaMoneyCallback);
                    break;
            }
        }

        @Override
        public void onFailure(OlaResponse response) {
            long timeOut;
            switch (response.which) {
                case 730:
                    mOlaClient.getConfig(mOlaMoneyCallback, null);
                    mOlaClient.getUserConfig(SplashActivity.this, mOlaMoneyCallback, null);
                    mOlaClient.getProfile(mOlaMoneyCallback);
                    mOlaClient.getBalance(mOlaMoneyCallback);
                    break;

                case 686:
                    // Status 630 schedules a retry after 60 s on debuggable builds or 12 s
                    // otherwise. Removing the runnable first keeps at most one retry pending. Any
                    // other failure counts as complete, so it does not block navigation.
                    if (response.status == 630) {
                        mHandler.removeCallbacks(mConfigRunnable);
                        if (mOMSessionInfo.isDebuggable()) {
                            timeOut = 60000L;
                        } else {
                            timeOut = 12000L;
                        }
                        mHandler.postDelayed(mConfigRunnable, timeOut);

                    } else {
                        isConfigCallCompleted = true;
                        if (canMoveForward()) {
                            navigateToHome();
                        }
                    }
                    break;

                case 751:
                    if (response.status == 630) {
                        mHandler.removeCallbacks(mProfileRunnable);
                        if (mOMSessionInfo.isDebuggable()) {
                            timeOut = 60000L;
                        } else {
                            timeOut = 12000L;
                        }
                        mHandler.postDelayed(mProfileRunnable, timeOut);

                    } else {
                        isProfileCallCompleted = true;
                        if (canMoveForward()) {
                            navigateToHome();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Adds the expiry date to the expiry-from-now value and compares the sum with now plus
     * 1,800,000 ms. For example, a sum 1,000,000 ms past now triggers a token refresh instead of
     * the data requests.
     */
    private void makeInitCalls() {
        final long accessTokenValidityTimestamp = mOMSessionInfo.getAccessTokenExpiryDate();
        final long diff = mOMSessionInfo.getAccessTokenExpiryFromNow();
        final long fromNow = Calendar.getInstance().getTimeInMillis();
        if (diff + accessTokenValidityTimestamp <= fromNow + 1800000L) { // Expiry less than 30 minutes
            mOlaClient.refreshAccessToken(mOlaMoneyCallback);

        } else {
            // direct getConfig()
            if (Utils.hasDataConnectivity(SplashActivity.this)) {
                mOlaClient.getConfig(mOlaMoneyCallback, null);
                mOlaClient.getUserConfig(SplashActivity.this, mOlaMoneyCallback, null);
                mOlaClient.getProfile(mOlaMoneyCallback);
                mOlaClient.getBalance(mOlaMoneyCallback);
            } else {
                // This offline branch opens home without setting or checking the completion flags.
                navigateToHome();
            }
        }
    }

    /**
     * Opens the app's store listing page. finish runs even when starting that activity throws, so
     * the splash always closes here.
     */
    private void openPlayStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lorvinor.olamoney"));
            startActivity(intent);
        } catch (Exception ex) {
            OlaLog.e(TAG, ex.getMessage(), ex);
        }
        finish();
    }

    private void forceUpgradeLogic(String reason) {
        // The OK button is the only action, and it opens the store and finishes; no path leads on
        // to home.
        LollipopAlertDialog.showInfoDialog(SplashActivity.this, "Please upgrade", reason, getString(com.lorvinor.olamoneyrest.R.string.okay), (dialog, which) -> openPlayStore());
    }

    private void forceLogoutLogic() {
        // Logout is left entirely to OlaClient; the splash does not navigate on this path.
        mOlaClient.forceLogout();
    }

    /**
     * Applies the same two-second minimum as the onboarding path, but targets OlaMoneyActivity.
     */
    private void navigateToHome() {
        final long currentTimestamp = Calendar.getInstance().getTimeInMillis();
        final Intent intent = new Intent();
        if (currentTimestamp - mStartTimestamp < 2000L) {
            new Handler(getMainLooper()).postDelayed(() -> {
                intent.setClass(getApplicationContext(), OlaMoneyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }, 2000L - (currentTimestamp - mStartTimestamp));
        } else {
            intent.setClass(getApplicationContext(), OlaMoneyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    //Called only for case where the user is logged in before
    private boolean canMoveForward() {
        // True only when config and profile have both finished and no forced update was requested.
        return isConfigCallCompleted && isProfileCallCompleted && !isForceUpdate;
    }

    /**
     * Retries the config request only if the activity is not finishing and config did not complete
     * while the retry was waiting.
     */
    private final Runnable mConfigRunnable = new Runnable() {
        @Override
        public void run() {
            if (!SplashActivity.this.isFinishing() && !isConfigCallCompleted) {
                mOlaClient.getConfig(mOlaMoneyCallback, null);
            }
        }
    };

    private final Runnable mProfileRunnable = new Runnable() {
        @Override
        public void run() {
            if (!SplashActivity.this.isFinishing() && !isProfileCallCompleted) {
                mOlaClient.getProfile(mOlaMoneyCallback);
            }
        }
    };

    /**
     * Clears every pending retry on mHandler, then sends again only what is still open. An open
     * config also resends user config and balance.
     */
    public void onEventMainThread(RefreshSuccessEvent refreshSuccessEvent) {
        if (isFinishing()) return;
        mHandler.removeCallbacksAndMessages(null);
        if (!isConfigCallCompleted) {
            mOlaClient.getConfig(mOlaMoneyCallback,null);
            mOlaClient.getUserConfig(SplashActivity.this,mOlaMoneyCallback,null);
            mOlaClient.getBalance(mOlaMoneyCallback);
        }
        if (!isProfileCallCompleted) {
            mOlaClient.getProfile(mOlaMoneyCallback);
        }

    }
}
