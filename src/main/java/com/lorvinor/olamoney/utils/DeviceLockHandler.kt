/*
 * Locks the app behind the phone's own screen lock each time a tracked screen comes to the
 * foreground, using activity lifecycle callbacks held in one shared object. onActivityCreated
 * loads the lock status and config and registers broadcast receivers that name a target screen.
 * onActivityStarted then uses the stored status, the count of started screens and the times of the
 * last stop and the last successful auth to choose between covering the screen with an opaque
 * dialog plus a lock prompt, or showing a sheet that asks the user to enable or set up a lock. On
 * Android 10 and below the prompt is the keyguard confirm-credential screen. Above that it is a
 * BiometricPrompt whose Keystore cipher encrypts the access token beforehand and must decrypt it
 * to the same value afterwards. Every outcome ends in handleAuthSuccess or handleAuthFailed, which
 * record the result, persist the status and act on requestType; registerAuthListener must run
 * before showDeviceLock.
 */
package com.lorvinor.olamoney.utils

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.SessionInfo
import com.lorvinor.olamoney.activities.DeeplinkActivity
import com.lorvinor.olamoney.activities.LockedDeviceActivity
import com.lorvinor.olamoney.activities.OnBoardingActivity
import com.lorvinor.olamoney.activities.SplashActivity
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity
import com.lorvinor.olamoneyrest.core.activities.PermissionActivity
import com.lorvinor.olamoneyrest.core.fragments.PPDashboardFragment
import com.lorvinor.olamoneyrest.kyc.CommonUtils
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder
import com.lorvinor.olamoneyrest.models.enums.DeviceLockStatus
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.OlaLog
import java.security.KeyStore
import java.util.concurrent.Executor
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import kotlin.math.abs

/**
 * Every field is process-wide, so state set while one activity is shown carries over to the next
 * one that starts.
 */
object DeviceLockHandler : Application.ActivityLifecycleCallbacks {
    private const val DEFAULT_BG_LOCK_DELAY = 180000L
    /**
     * Minimum gap, in ms, between a successful auth and the next prompt, so moving between screens
     * right after unlocking does not prompt again; diffFromLastAuth returns 901 when there is no
     * recent success, which always clears this.
     */
    private const val MULTIPLE_LOCK_BUFFER_TIME = 900L
    /**
     * 1296000000 ms is 15 days; it is multiplied by the stored prompt count, so with count 2 the
     * enable-lock sheet waits 30 days after the last one.
     */
    private const val DEFAULT_ENABLE_APP_LOCK_PROMPT_DELAY = 1296000000L
    private const val TAG = "Device-Lock"
    /**
     * Loaded from OMSessionInfo in initBiometric; when null, the default threshold is used and the
     * count is never reset.
     */
    private var deviceLockConfig: UserConfigResponse.DeviceLockConfig? = null
    /**
     * The activity that most recently passed the lock check in onActivityStarted; cleared when
     * that activity is destroyed and read by hideTransparentOverlay.
     */
    var activity_: Activity? = null
    /**
     * Set when the user is sent to system settings to create a lock; the next onActivityResumed
     * sees it and shows the prompt on return.
     */
    private var movedToSettings = false
    /**
     * Target state for a TOGGLE_SETTING request; handleAuthSuccess disables the lock unless this
     * is exactly true, so null counts as disable.
     */
    private var enableLock: Boolean? = null
    /**
     * Assigned only in initBiometric; any read before the first tracked activity is created throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sessionInfo: SessionInfo
    /**
     * Registered per activity on Android 10 and below, then launched by
     * showDeviceCredentialPrompt.
     */
    private lateinit var deviceAuthLauncher: ActivityResultLauncher<Intent>
    /**
     * Wall-clock time of the last onActivityStopped; zero means no stop has happened since the
     * last full check, which makes the timing test in onActivityStarted fail.
     */
    private var lastStoppedTime = 0L
    private var executor: Executor? = null
    private var biometricPrompt: BiometricPrompt? = null
    /**
     * Built by registerBiometricPromptAuthListener; showDeviceLock passes it to the prompt above
     * Android 10, so it must be set first.
     */
    private lateinit var biometricPromptAuthenticationListener: BiometricPrompt.AuthenticationCallback
    /**
     * True while the confirm-credential screen is open; the LOCKED branch skips prompting while it
     * is set.
     */
    internal var isDeviceAuthenticating = false
    /**
     * Outcome and time of the most recent auth; diffFromLastAuth and the LOCKED branch read it to
     * decide whether to prompt again.
     */
    private var lastAuthStatus = Pair(LockAuth.PENDING, 0L)
    private var lastAuthRequestType: BiometricRequestType = BiometricRequestType.DEFAULT
    /**
     * Why the current prompt was shown: DEFAULT for the foreground lock, TOGGLE_SETTING from
     * toggleAuthSetting, ENABLE_SETTING from the enable-lock sheet. The success and failure
     * handlers reset non-default values to DEFAULT.
     */
    internal var requestType: BiometricRequestType = BiometricRequestType.DEFAULT
    private const val KEY_ALIAS = "your_key_alias"
    private const val KEY_SIZE = 256
    /**
     * Number of tracked activities now started; the start and stop callbacks skip the same five
     * excluded types, so the count stays balanced. A value of 1 after incrementing means the app
     * has just come to the foreground.
     */
    private var mActivityCount = 0
    /**
     * Set on each activity creation and cleared by showDeviceLock; while true, onActivityStarted
     * runs the lock check without any stop timing.
     */
    private var isDialogOpened = false
    internal val _deviceLockEnabledStatus = MutableLiveData<DeviceLockStatus>()
    /**
     * Read-only view for observers; all writes go through saveDeviceLockStatus or
     * setDeviceLockEnableStatusValue.
     */
    val deviceLockEnabledStatus: LiveData<DeviceLockStatus> = _deviceLockEnabledStatus
    /**
     * Opaque full-screen dialog that hides content while a prompt is up; null means the next
     * showTransparentOverlay builds a new one.
     */
    internal var biometricLockDialog: Dialog? = null
    private var blurOverlay: Drawable? = null
    /**
     * Simple name of the activity a landing page resolves to; in the deep-link path only that
     * activity prompts. Cleared after every auth result.
     */
    internal var dataUri: String? = null
    private var isBottomSheetDialogVisible = false
    val filter = IntentFilter("ACTIVITY_NAME_DATA")
    /**
     * Set by either receiver; true sends onActivityStarted down the deep-link path.
     */
    private var isdeep: Boolean = false
    private var isoneMoredeep: Boolean = false

    /**
     * Registered only for DeeplinkActivity; stores the target screen and the deep-link flag sent
     * with the "ACTIVITY_NAME_DATA" action, mapping the landing-page key through
     * getActivityNameFromLandingPage.
     */
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            dataUri = intent.getStringExtra("activity_name")  // Get the string data
            isdeep = intent.getBooleanExtra("is_deeplink",false)
            dataUri = getActivityNameFromLandingPage(dataUri)
        }
    }

    val mfilter = IntentFilter("ACTIVITY_MAIN_NAME_DATA")
    /**
     * Same as receiver but registered for the main activity, and it reads the flag from the
     * "is_with_deep" extra instead.
     */
    val mreceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            dataUri = intent.getStringExtra("activity_name")
            isdeep = intent.getBooleanExtra("is_with_deep",false)
            dataUri = getActivityNameFromLandingPage(dataUri)
        }
    }

    /**
     * Set through setForceDeviceLock; while true, onActivityStarted does not prompt and
     * onActivityResumed does.
     */
    private var showForceDeviceLock = false

    /**
     * Builds the cover dialog once and reuses it until some callback sets it back to null. A
     * finishing or destroyed activity is skipped because a dialog cannot be shown on it.
     */
    private fun showTransparentOverlay(activity: Activity?) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) return
        if(biometricLockDialog == null) {
            // Tells the dashboard fragment that content is locked; handleAuthSuccess clears it.
            PPDashboardFragment.isDeviceLocked = true
            // Not cancelable, so Back cannot remove the cover before auth finishes.
            biometricLockDialog = Dialog(activity, R.style.TranslucentDialogTheme).apply {
                val rootView = View(activity)
                setContentView(rootView)

                setCancelable(false)
                window?.apply {
                    setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // No dim plus a solid white background hide the screen underneath completely.
                    clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    setBackgroundDrawable(ColorDrawable(Color.parseColor("#FFFFFF")))
                }
            }
        }

        // Without focus the window may not be ready for a dialog yet, so showing is deferred to
        // the decor view's queue and the activity's state is checked again when it runs.
        if (activity.hasWindowFocus()) {
            biometricLockDialog?.show()
        } else {
            activity.window.decorView.post {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    biometricLockDialog?.show()
                }
            }
        }
    }

    /**
     * Lets OMPostpaidActivity resume its work before the cover goes. The dialog reference is kept,
     * so the next showTransparentOverlay shows the same instance; errors from dismiss are ignored.
     */
    internal fun hideTransparentOverlay() {
        if (activity_ is OMPostpaidActivity) {
            (activity_ as OMPostpaidActivity).callResume()
        }
        if (biometricLockDialog?.isShowing == true) {
            try {
                biometricLockDialog?.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Maps a landing-page key to an activity simple name; several keys share one activity, for
     * example "bbps_gas" and "bbps_dth" both give "BBPSActivity". Any unknown key falls back to
     * the main activity.
     */
    fun getActivityNameFromLandingPage(landingPage: String?): String? {
        return when (landingPage) {
            "other_landing_page" -> "OtherActivity"
            "everyday_card_mgmt" -> "BBPSActivity"
            "om_carousel" -> "CarouselActivity"
            "mobile_prepaid" -> "CircleUtilityActivity"
            "credit" -> "OMPostpaidActivity"
            "bbps_fasttag" -> "BBPSActivity"
            "wallet_dashboard" -> "BBPSActivity"
            "bbps_landline" -> "BBPSActivity"
            "bbps_electricity" -> "BBPSActivity"
            "bbps_dth" -> "BBPSActivity"
            "bbps_gas" -> "BBPSActivity"
            "select" -> "OMPostpaidActivity"
            "om_credit" -> "OMPostpaidActivity"
            "beneficiary" -> "ManageBeneficiaryActivity"
            "profile" -> "AccountsActivity"
            "om_si_screen" -> "SiScreenActivity"
            "bbps_cable_tv" -> "BBPSActivity"
            "mobile_postpaid" -> "CircleUtilityActivity"
            "om_recharge_offer_screen" -> "RechargeOfferScreenActivity"
            "bbps_water" -> "BBPSActivity"
            "web_app" -> "KYCActivity"
            "bbps_broadband" -> "BBPSActivity"
            "settings" -> "AccountsActivity"
            "bbps_mobile_postpaid" -> "BBPSActivity"
            "payment_limit" -> "PaymentLimitActivity"
            "om_si_onboarding" -> "AutoRechargeActivity"
            // Null stays null, so onActivityStarted compares against the started activity's own
            // name.
            null -> null
            else -> "OlaMoneyActivity"

        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Forces the next onActivityStarted to run the lock check even when no stop has been
        // recorded.
        isDialogOpened = true
        if (activity !is SplashActivity && activity !is OnBoardingActivity && activity !is LockedDeviceActivity) {
            // Matches the lowercased simple name. RECEIVER_NOT_EXPORTED keeps broadcasts from
            // other apps out, and onActivityDestroyed unregisters with the same match.
            when (activity.javaClass.simpleName.lowercase()) {
                "olamoneyactivity" -> activity.registerReceiver(
                    mreceiver,
                    mfilter,
                    Context.RECEIVER_NOT_EXPORTED
                )
                "deeplinkactivity" -> activity.registerReceiver(
                    receiver,
                    filter,
                    Context.RECEIVER_NOT_EXPORTED
                )
            }
            // Runs for every created tracked activity, so config and the stored status are
            // reloaded each time.
            initBiometric(activity)
        }

    }

    /**
     * When new activity is created or existing activity is huddled up on the from the stack
     */

    override fun onActivityStarted(activity: Activity) {
        // Name of the screen that should prompt. If dataUri is "BBPSActivity" and the main
        // activity starts, the names differ and the deep-link path cancels the prompt instead.
        var currentScreen = activity.javaClass.simpleName
        if (dataUri != null)
            currentScreen = dataUri.toString()

        val activityName = activity.javaClass.simpleName

        // The permission screen resets the enable-lock prompt count and drops the cover reference.
        // It returns before counting, and onActivityStopped also skips it, so the count stays in
        // step.
        if (activity is PermissionActivity) {
            sessionInfo.enableLockPromptShownCount = 0
            isBottomSheetDialogVisible = false
            biometricLockDialog = null
            return
        }

        // These screens are neither counted nor locked.
        if (activity is SplashActivity || activity is OnBoardingActivity || activity is DeeplinkActivity || activity is LockedDeviceActivity) {
            return
        }

        mActivityCount++
        val currentTime = System.currentTimeMillis()
        // Milliseconds since the last successful auth, or 901 when the last outcome was not a
        // success.
        val timeFromLastAuth = diffFromLastAuth()

        // Proceeds after a fresh creation, or after a real stop when the last success was at least
        // 900 ms ago. For example, with a success 500 ms before a restart, nothing happens. The
        // non-negative difference check skips the stop test if the clock moved backwards.
        if (isDialogOpened ||
            (lastStoppedTime > 0 && (currentTime - lastStoppedTime) >= 0 && timeFromLastAuth >= MULTIPLE_LOCK_BUFFER_TIME)
        ) {
            activity_ = activity

            // Settings returns and forced locks are left to onActivityResumed. The check runs only
            // when the onboarding flag equals 1 or this is the only started screen, so moving
            // between screens inside the app does not prompt. The flag is reset so it fires once.
            if (!movedToSettings && !showForceDeviceLock && (OnBoardingActivity.value == 1 || mActivityCount == 1)) {
                OnBoardingActivity.value = 0
                if (isdeep){


                    // During a deep link, only the target screen runs the check.
                    if (currentScreen == activityName) {
                        // The listener is bound to this activity before prompting, because its
                        // callbacks use it to decrypt, finish or show messages.
                        registerAuthListener(activity)
                        if (_deviceLockEnabledStatus.value == DeviceLockStatus.LOCKED) {
                            // Skipped while the credential screen is open or a settings request is
                            // in progress.
                            if (!isDeviceAuthenticating && requestType == BiometricRequestType.DEFAULT) {
                                // No default-flow success yet: any earlier prompt is cancelled and
                                // the cover reference dropped, so a fresh cover and prompt belong
                                // to this activity.
                                if (this.lastAuthStatus.first != LockAuth.AUTHORIZED && lastAuthRequestType == BiometricRequestType.DEFAULT) {
                                    if (this.biometricPrompt != null) {
                                        this.biometricPrompt?.cancelAuthentication()
                                        biometricLockDialog = null
                                    }
                                    showTransparentOverlay(activity)
                                    showDeviceLock(
                                        activity as FragmentActivity,
                                        activity.getString(R.string.use_your_phone_lock),
                                        activity.getString(R.string.to_continue_to_olamoney)
                                    )
                                } else {
                                    // After a default-flow success, a new prompt needs a recorded
                                    // stop and the 900 ms buffer.
                                    if (lastStoppedTime > 0 && (currentTime - lastStoppedTime) >= 0 && timeFromLastAuth >= MULTIPLE_LOCK_BUFFER_TIME) {
                                        showTransparentOverlay(activity)
                                        showDeviceLock(
                                            activity as FragmentActivity,
                                            activity.getString(R.string.use_your_phone_lock),
                                            activity.getString(R.string.to_continue_to_olamoney)
                                        )
                                    }
                                }
                            }
                        } else if (_deviceLockEnabledStatus.value == DeviceLockStatus.UNKNOWN) {
                            showTransparentOverlay(activity)
                            showDeviceLock(
                                activity as FragmentActivity,
                                activity.getString(R.string.use_your_phone_lock),
                                activity.getString(R.string.to_continue_to_olamoney)
                            )
                        } else {
                            /*
                           * Prompt count used to decide the frequency on which the enable lock prompt need to be shown.
                           * the variable "enable lock prompt count" is used to decide that
                           * By default the frequency is 15days
                           * */
                            val lastDeviceLockPromptTime: Long = sessionInfo.lastDeviceLockPromptTime()

                            // Shows the sheet when the time since the last sheet is at least count
                            // times threshold. Count 0 shows it at once; with the default
                            // threshold, count 1 waits 15 days.
                            if (System.currentTimeMillis() -
                                lastDeviceLockPromptTime >= (sessionInfo.enableLockPromptShownCount) *
                                (deviceLockConfig?.enableLockThresholdMillis ?: DEFAULT_ENABLE_APP_LOCK_PROMPT_DELAY)
                            ) {
                                // With the reset, the count becomes 1 after the increment below,
                                // so the next gap is one threshold.
                                if (deviceLockConfig?.shouldSetPromptCountZero == true) {
                                    setPromptCountToZero(activity)
                                }
                                increasePromptCountByOne(activity)
                                sessionInfo.setCurrentDeviceLockPromptTime()
                                // The count and time are saved before the sheet is shown, so the
                                // wait applies even if the user ignores it.
                                showSetupOrEnableLock(activity)
                            }
                        }


                    }else{
                        // A non-target screen during a deep link cancels any running prompt so it
                        // does not sit over the wrong screen.
                        this.biometricPrompt?.cancelAuthentication()
                    }



                }else{
                    // Exceptions here, such as a failed FragmentActivity cast, are printed and
                    // swallowed, so starting the activity carries on.
                    try {
                        registerAuthListener(activity)
                        if (_deviceLockEnabledStatus.value == DeviceLockStatus.LOCKED) {
                            if (!isDeviceAuthenticating && requestType == BiometricRequestType.DEFAULT) {
                                if (this.lastAuthStatus.first != LockAuth.AUTHORIZED && lastAuthRequestType == BiometricRequestType.DEFAULT) {
                                    showTransparentOverlay(activity)
                                    showDeviceLock(
                                        activity as FragmentActivity,
                                        activity.getString(R.string.use_your_phone_lock),
                                        activity.getString(R.string.to_continue_to_olamoney)
                                    )
                                } else {
                                    if (lastStoppedTime > 0 && (currentTime - lastStoppedTime) >= 0 && timeFromLastAuth >= MULTIPLE_LOCK_BUFFER_TIME) {
                                        showTransparentOverlay(activity)
                                        showDeviceLock(
                                            activity as FragmentActivity,
                                            activity.getString(R.string.use_your_phone_lock),
                                            activity.getString(R.string.to_continue_to_olamoney)
                                        )
                                    }
                                }
                            }
                        } else if (_deviceLockEnabledStatus.value == DeviceLockStatus.UNKNOWN) {
                            showTransparentOverlay(activity)
                            showDeviceLock(
                                activity as FragmentActivity,
                                activity.getString(R.string.use_your_phone_lock),
                                activity.getString(R.string.to_continue_to_olamoney)
                            )
                        } else {
                            /*
                           * Prompt count used to decide the frequency on which the enable lock prompt need to be shown.
                           * the variable "enable lock prompt count" is used to decide that
                           * By default the frequency is 15days
                           * */
                            if (System.currentTimeMillis() - sessionInfo.lastDeviceLockPromptTime() >= (sessionInfo.enableLockPromptShownCount) *
                                (deviceLockConfig?.enableLockThresholdMillis ?: DEFAULT_ENABLE_APP_LOCK_PROMPT_DELAY)
                            ) {
                                if (deviceLockConfig?.shouldSetPromptCountZero == true) {
                                    setPromptCountToZero(activity)
                                }
                                increasePromptCountByOne(activity)
                                sessionInfo.setCurrentDeviceLockPromptTime()
                                showSetupOrEnableLock(activity)
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    // Clearing the stop time means a later start without a new stop fails the
                    // timing test; the deep-link path does not clear it.
                    lastStoppedTime = 0L
                }

            }
        }
    }

    /**
     * Dismissing and dropping the cover on pause stops the dialog outliving its window; the next
     * start builds a new one.
     */
    override fun onActivityPaused(activity: Activity) {
        if (biometricLockDialog?.isShowing == true) {
            biometricLockDialog?.dismiss()
            biometricLockDialog = null
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Recorded for every activity, including excluded ones, so the timing test in
        // onActivityStarted sees any stop.
        lastStoppedTime = System.currentTimeMillis()
        if (biometricLockDialog?.isShowing == true) {
            biometricLockDialog?.dismiss()
            biometricLockDialog = null
        }

        if (activity !is SplashActivity && activity !is OnBoardingActivity && activity !is DeeplinkActivity && activity !is LockedDeviceActivity && activity !is PermissionActivity) {
            mActivityCount--
        }
    }


    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }


    /**
     * Undoes the per-activity registration from onActivityCreated and releases the references tied
     * to this activity.
     */
    override fun onActivityDestroyed(activity: Activity) {
        when (activity.javaClass.simpleName.lowercase()) {
            "olamoneyactivity" -> activity.unregisterReceiver(mreceiver)
            "deeplinkactivity" -> activity.unregisterReceiver(receiver)
        }

        if (activity_ === activity) {
            activity_ = null
        }

        if (biometricLockDialog?.isShowing == true) {
            biometricLockDialog?.dismiss()
            biometricLockDialog = null
        }
    }

    /**
     * Handles returning from system settings or a forced lock. The flags are cleared first so the
     * prompt shows once, using the listener registered by an earlier onActivityStarted.
     */
    override fun onActivityResumed(activity: Activity) {
        if (movedToSettings || showForceDeviceLock) {
            movedToSettings = false
            showForceDeviceLock = false
            requestType = BiometricRequestType.DEFAULT
            showTransparentOverlay(activity)
            showDeviceLock(
                activity as FragmentActivity,
                activity.getString(R.string.use_your_phone_lock),
                activity.getString(R.string.lock_change_validate_desc)
            )
        }
    }

    private fun registerAuthListener(activity: Activity?) {
        // Android 10 and below use an activity-result launcher for the confirm-credential screen;
        // newer versions use a BiometricPrompt callback bound to this activity.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            registerDeviceAuthCallBack(activity as FragmentActivity)
        } else {
            registerBiometricPromptAuthListener(activity!!)
        }
    }

    private fun initBiometric(context: Activity) {
        // Initializing executor
        executor = ContextCompat.getMainExecutor(context)
        deviceLockConfig = OMSessionInfo.getInstance().deviceLockConfig
        sessionInfo = SessionInfo.getInstance(context)
        _deviceLockEnabledStatus.value = sessionInfo.lockStatus
        // FLAG_SECURE blocks screenshots and recents thumbnails in non-debuggable builds.
        if (!OMSessionInfo.getInstance().isDebuggable) {
            preventFromScreenShot(context)
        }

    }

    /**
     * Entry point for turning the lock on or off. Marking the request TOGGLE_SETTING makes
     * handleAuthSuccess apply enableLock and makes a failure revert observers.
     */
    fun toggleAuthSetting(
        activity: Activity,
        title: String,
        description: String,
        enableLock: Boolean
    ) {
        requestType = BiometricRequestType.TOGGLE_SETTING
        this.enableLock = enableLock
        showDeviceLock(activity as FragmentActivity, title, description)
    }

    //region Device Authentication
    private fun showDeviceLock(activity: FragmentActivity?, title: String, description: String) {
        // Clearing this means later starts need a real stop and the auth buffer before prompting
        // again.
        isDialogOpened = false
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            showDeviceCredentialPrompt(activity!!, title, description)
        } else {
            showBiometricPrompt(
                activity!!,
                title,
                description,
                biometricPromptAuthenticationListener
            )
        }
    }

    /**
     * Without a secure keyguard there is nothing to confirm, so the set-up sheet is shown instead.
     * isDeviceAuthenticating is cleared by handleAuthSuccess.
     */
    private fun showDeviceCredentialPrompt(context: Activity, title: String, description: String) {
        if (isKeyGuardSecure(context)) {
            val keyguardManager =
                context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            val intent =
                keyguardManager.createConfirmDeviceCredentialIntent(title, description)
            deviceAuthLauncher.launch(intent)
            isDeviceAuthenticating = true
        } else {
            showLockSettingBottomSheet(context)
        }
    }

    /**
     * Encrypts the current access token with a fresh Keystore cipher, saves the ciphertext and IV,
     * then hands the same cipher to the prompt. The success callback decrypts the saved token with
     * the returned cipher and compares it. Any broken step goes to handleAuthFailed; capability
     * errors other than no enrolled lock do nothing.
     */
    private fun showBiometricPrompt(
        activity: FragmentActivity,
        title: String,
        description: String,
        authenticationCallback: BiometricPrompt.AuthenticationCallback
    ) {

        biometricPrompt = BiometricPrompt(activity, authenticationCallback)
        val keyGuardData = isDeviceCanAuthenticate(activity)
        if (keyGuardData.first) {

            val cipher = getCipherForBiometrics()
            Log.e("Biometric_Logs", "Cipher: $cipher")


            val promptInfo = initBiometricPrompt(title, description)
            if (cipher != null) {
                val token = OMSessionInfo.getInstance()?.accessToken
                if (!token.isNullOrEmpty()) {
                    Log.e("Biometric_Logs", "Access token found.")

                    val encryptedToken = encryptAccessToken(cipher, token)
                    Log.e("Biometric_Logs", "Encrypted token: $encryptedToken")

                    if (encryptedToken.isNotEmpty()) {


                        // CBC picks a random IV each time the cipher is set for encryption;
                        // decryption cannot run without it, so it is saved alongside the
                        // ciphertext.
                        val iv = cipher.iv
                        saveEncryptedToken(encryptedToken, iv, activity)

                        biometricPrompt!!.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
                    } else {
                        Log.e("Biometric_Logs", "Encryption failed: Token is empty.")
                        handleAuthFailed(requestType, activity)
                    }
                } else {
                    Log.e("Biometric_Logs", "Access token is null or empty.")
                    handleAuthFailed(requestType, activity)
                }
            } else {
                Log.e("Biometric_Logs", "Cipher initialization failed.")
                handleAuthFailed(requestType, activity)
            }
        } else if (keyGuardData.second == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            showLockSettingBottomSheet(activity)
        }
    }

    /**
     * Returns an AES/CBC/PKCS7 cipher ready to encrypt, or null on any Keystore or init error,
     * which showBiometricPrompt treats as a failed auth.
     */
    private fun getCipherForBiometrics(): Cipher? {
        return try {
            val key = getKey()
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            cipher
        } catch (e: Exception) {
            null
        }
    }

    // Generate and store a secret key in Keystore
    private fun getKey(): SecretKey {
        // The AndroidKeyStore keeps key material out of the app process; an existing key under the
        // alias is reused, otherwise one is generated.
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

        if (keyStore.containsAlias(KEY_ALIAS)) {
            Log.e("Biometric_Logs", "Key found in KeyStore: $KEY_ALIAS")
            return keyStore.getKey(KEY_ALIAS, null) as SecretKey
        } else {
            Log.e("Biometric_Logs", "Key not found. Generating new key: $KEY_ALIAS")
            return generateKey()
        }
    }

    /**
     * The block mode and padding must match the "AES/CBC/PKCS7Padding" transformation used by the
     * ciphers, or init fails.
     */
    private fun generateKey(): SecretKey {
        val keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        val builder = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android 11 the key can be used for 300 seconds after a strong biometric or
            // device-credential auth.
            builder.setUserAuthenticationParameters(300, KeyProperties.AUTH_BIOMETRIC_STRONG or KeyProperties.AUTH_DEVICE_CREDENTIAL)
        }

        keyGen.init(builder.build())
        return keyGen.generateKey()
    }

    /**
     * Allowed authenticators match the check in isDeviceCanAuthenticate. Because device credential
     * is allowed, no negative button is set, since the library rejects one with that combination.
     * Confirmation is required even after passive biometrics such as face.
     */
    private fun initBiometricPrompt(title: String, description: String): BiometricPrompt.PromptInfo {
        return BiometricPrompt.PromptInfo.Builder().setTitle(title)
            .setDescription(description)
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL)
            .setConfirmationRequired(true)
            .build()
    }


    /**
     * Re-initialises the passed cipher with the same key, giving it a new IV, and returns Base64
     * of the UTF-8 ciphertext. Any error gives an empty string, which the caller treats as a
     * failure.
     */
    private fun encryptAccessToken(cipher: Cipher, accessToken: String): String {
        return try {
            val secretKey = getKey() // Use same key retrieval logic
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            val encryptedBytes = cipher.doFinal(accessToken.toByteArray(Charsets.UTF_8))
            Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
        } catch (e: Exception) {
            Log.e("Encryption", "Encryption failed: ${e.message}")
            ""
        }
    }

    /**
     * Rebuilds decryption from the stored IV and ciphertext using the cipher returned by the
     * prompt. Exceptions propagate to onAuthenticationSucceeded, which reports them as a failed
     * auth.
     */
    private fun decryptAccessToken(cipher: Cipher, activity: Activity): String {
        val securePreferences = getSecureSharedPreferences(activity)
        val encryptedToken = securePreferences.getString("encrypted_token", "") ?: ""
        Log.e("Biometric_Logs","encryptedToken new: $encryptedToken")

        val iv = Base64.decode(securePreferences.getString("iv", ""), Base64.DEFAULT)
        Log.e("Biometric_Logs","iv new: $iv")


        val secretKey = getKey()
        cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(iv))
        val encryptedBytes = Base64.decode(encryptedToken, Base64.DEFAULT)
        Log.e("Biometric_Logs","encryptedBytes new: $encryptedBytes")


        val decryptedBytes =  cipher.doFinal(encryptedBytes)
        Log.e("Biometric_Logs","decryptedBytes new: $decryptedBytes")

        return String(decryptedBytes, Charsets.UTF_8)

    }

    private fun getEncryptedToken(activity: Activity): String {
        val sharedPreferences = activity.getSharedPreferences("SecurePrefs", Context.MODE_PRIVATE)
        return sharedPreferences.getString("encrypted_token",  "") ?: ""
    }

    /**
     * Each prompt overwrites the previous token and IV; apply writes to disk in the background.
     */
    private fun saveEncryptedToken(
        encryptedToken: String,
        iv: ByteArray,
        activity: Activity
    ) {
        getSecureSharedPreferences(activity).edit()
            .putString("encrypted_token", encryptedToken)
            .putString("iv", Base64.encodeToString(iv, Base64.DEFAULT))
            .apply()
    }

    /**
     * A new EncryptedSharedPreferences is built on each call, with the master key from MasterKeys,
     * AES256-SIV for entry names and AES256-GCM for values.
     */
    private fun getSecureSharedPreferences(activity: Activity): SharedPreferences {
        val masterKey =
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        return EncryptedSharedPreferences.create(
            "SecurePrefs",
            masterKey,
            activity,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }


    /**
     * Returns whether the device can authenticate, plus a BiometricManager code. On Android 10 and
     * below only the keyguard is checked, and a missing lock is reported as NONE_ENROLLED so
     * callers show the set-up sheet. For example, a phone on Android 12 with no lock gives (false,
     * NONE_ENROLLED).
     */
    private fun isDeviceCanAuthenticate(context: Context): Pair<Boolean, Int> {
        var result = Pair(true, BiometricManager.BIOMETRIC_SUCCESS)
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (!isKeyGuardSecure(context)) {
                result = Pair(false, BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED)
            }
        } else {
            val biometricManager = BiometricManager.from(context)
            when (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL)) {
                BiometricManager.BIOMETRIC_SUCCESS -> {
                    result = Pair(true, BiometricManager.BIOMETRIC_SUCCESS)
                    OlaLog.d(TAG, "App can authenticate using biometrics.")
                }

                BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                    result = Pair(false, BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE)
                    OlaLog.e(TAG, "No biometric hardware available for authentication")
                }

                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                    result = Pair(false, BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED)
                    OlaLog.e(TAG, "no biometric or device credential is enrolled.")
                }

                BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                    result = Pair(false, BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE)
                    OlaLog.e(TAG, "there is no suitable hardware (e.g. no biometric sensor or no keyguard).")
                }

                else -> {
                    // Unlisted codes become -1, which neither caller acts on.
                    result = Pair(false, -1)
                    OlaLog.e(TAG, "Biometric features are unknown")
                }
            }
        }

        return result
    }

    private fun isKeyGuardSecure(context: Context): Boolean {
        val keyguardManager =
            context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // True when a PIN, pattern or password protects the device.
        return keyguardManager.isKeyguardSecure()
    }

    /**
     * Launcher results map RESULT_OK to success and anything else to failure, both using
     * requestType as it is when the result arrives.
     */
    private fun registerDeviceAuthCallBack(completion: FragmentActivity) {
        deviceAuthLauncher =
            completion.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    handleAuthSuccess(requestType, completion)
                } else {
                    handleAuthFailed(requestType, completion)
                }
            }
    }

    private fun registerBiometricPromptAuthListener(completion: Activity) {
        biometricPromptAuthenticationListener =
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    // The prompt only opens the lock if the returned cipher decrypts the saved
                    // token to exactly the session's current access token; a missing cipher or any
                    // mismatch fails.
                    val cryptObject = result.cryptoObject
                    isDeviceAuthenticating = false
                    dataUri = null
                    if (cryptObject?.cipher != null) {
                        Log.e("Biometric_Logs","cipher new: ${cryptObject.cipher}")
                        try {
                            val token =  decryptAccessToken(cryptObject.cipher!!,completion)
                            Log.e("Biometric_Logs","compare new: ${token == OMSessionInfo.getInstance().accessToken}"  )
                            if (token == OMSessionInfo.getInstance().accessToken) {
                                hideTransparentOverlay()
                                handleAuthSuccess(requestType, completion)
                            }else{
                                handleAuthFailed(requestType, completion)
                            }
                        } catch (ex: Exception) {
                            handleAuthFailed(requestType, completion)
                        }
                    }else{
                        handleAuthFailed(requestType, completion)
                    }

                }

                // A hard error, including cancellation, records FAILED and finishes every activity
                // in the task, so content is never left open behind a closed prompt.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    Log.e("error","hideTransparentOverlay")
                    lastAuthStatus = Pair(LockAuth.FAILED, System.currentTimeMillis())
                    lastAuthRequestType = requestType
                    isDeviceAuthenticating = false
                    val currentStatus = _deviceLockEnabledStatus.value
                    biometricLockDialog = null
                    dataUri = null
                    try {
                        completion.finishAffinity()
                    } catch (ex: java.lang.Exception) {
                    }
                }

                // A single unrecognised attempt; the prompt stays open for another try, so only
                // flags are cleared.
                override fun onAuthenticationFailed() {
                    Log.e("Fail","hideTransparentOverlay")
                    super.onAuthenticationFailed()
                    isDeviceAuthenticating = false
                    dataUri = null
                    OlaLog.d(
                        TAG,
                        "Device authentication failed, biometric enable but not recognized"
                    )
                }
            }
    }

    /**
     * Anchored on the content root, so it needs an activity with a laid-out window.
     */
    private fun showErrorSnackBar(activity: Activity) {
        Snackbar.make(
            activity.findViewById<View>(android.R.id.content).rootView,
            "Authentication Failed.",
            Snackbar.LENGTH_SHORT
        ).show()
    }

    private fun showLockDisabledSnackbar(activity: Activity) {
        Snackbar.make(
            activity.findViewById<View>(android.R.id.content).rootView,
            activity.resources.getString(R.string.lock_disabled_msg),
            Snackbar.LENGTH_SHORT
        ).show()
    }

    private fun showLockEnabledSnackbar(activity: Activity) {
        Snackbar.make(
            activity.findViewById<View>(android.R.id.content).rootView,
            activity.resources.getString(R.string.lock_enabled_msg),
            Snackbar.LENGTH_SHORT
        ).show()
    }

    /**
     * Enable-lock sheet, never shown on the locked screen and only one at a time. Its button marks
     * the request ENABLE_SETTING and prompts, and success stores LOCKED. The dialog variable is
     * filled before any click can run the lambda.
     */
    private fun showDeviceLockBottomSheet(activity: Activity) {
        if (activity is LockedDeviceActivity) return

        if (!isBottomSheetDialogVisible) {
            val builder = BottomSheetViewBuilder()
                .setHeader(activity.getString(R.string.enable_lock_prompt_header))
                .setMessage(activity.getString(R.string.enable_lock_prompt_msg))
                .setButton(activity.getString(R.string.enable_app_lock), true)
                .setImageResource(R.drawable.ic_lock_logo)

            val reactView = CommonUtils.getVerticalButtonSheetView(activity, builder, true)
            var dialog: BottomSheetDialog? = null

            reactView?.let { view ->
                isBottomSheetDialogVisible = true
                val button1 = view.findViewById<View>(com.lorvinor.olamoneyrest.R.id.cta_btn_green)
                dialog = CommonUtils.showAsBottomSheet(activity, view, button1, {
                    dialog?.dismiss()
                    isBottomSheetDialogVisible = false
                    requestType = BiometricRequestType.ENABLE_SETTING
                    showDeviceLock(
                        activity as FragmentActivity,
                        activity.getString(R.string.use_your_phone_lock),
                        activity.getString(R.string.app_lock_desc)
                    )
                }, null)

                dialog?.setCanceledOnTouchOutside(false)
                dialog?.setCancelable(false)
            }
        }
    }

    /**
     * Set-up sheet. The green button sends the user to settings and flags movedToSettings for
     * onActivityResumed. The grey button re-posts the stored status, then saves UNKNOWN, which is
     * what observers end with.
     */
    private fun showLockSettingBottomSheet(activity: Activity) {
        if (!isBottomSheetDialogVisible) {
            val builder = BottomSheetViewBuilder()
                .setHeader(activity.getString(R.string.set_lock_prompt_header))
                .setMessage(activity.getString(R.string.set_lock_prompt_msg))
                .setButton(activity.getString(R.string.set_up_phone_lock), true)
                .setImageResource(R.drawable.ic_lock_logo)

            val reactView = CommonUtils.getVerticalButtonSheetView(activity, builder, true)
            var dialog: BottomSheetDialog? = null

            reactView?.let { view ->
                isBottomSheetDialogVisible = true
                dialog = CommonUtils.showAsBottomSheet(activity, view,
                    view.findViewById<View>(com.lorvinor.olamoneyrest.R.id.cta_btn_green),
                    {
                        dialog?.dismiss()
                        isBottomSheetDialogVisible = false
                        movedToSettings = true
                        openSecuritySettings(activity)
                    }, view.findViewById<View>(com.lorvinor.olamoneyrest.R.id.cta_btn_grey),
                    {
                        dialog?.dismiss()
                        _deviceLockEnabledStatus.postValue(sessionInfo.lockStatus)
                        isBottomSheetDialogVisible = false
                        saveDeviceLockStatus(activity, DeviceLockStatus.UNKNOWN)
                    }, null
                )

                dialog?.setCanceledOnTouchOutside(false)
                dialog?.setCancelable(false)
            }
        }
    }

    private fun openSecuritySettings(activity: Activity) {
        // Opens the top-level system settings screen, where the user picks the lock option.
        ContextCompat.startActivity(activity, Intent(Settings.ACTION_SETTINGS), null)
    }

    private fun openLockedDeviceActivity(activity: Activity) {
        // SINGLE_TOP plus CLEAR_TOP reuse an existing locked screen and remove activities above it
        // instead of stacking copies.
        ContextCompat.startActivity(
            activity, Intent(activity, LockedDeviceActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP), null
        )
    }

    private fun diffFromLastAuth(): Long {
        // abs keeps a backwards clock change from giving a negative gap. 901 is one above the 900
        // ms buffer, so with no success the timing test always passes.
        return if (lastAuthStatus.first == LockAuth.AUTHORIZED) abs(System.currentTimeMillis() - lastAuthStatus.second) else 901
    }

    internal fun handleAuthSuccess(requestType: BiometricRequestType, activity: Activity) {
        // The cover is removed first so the unlocked content shows before status updates reach
        // observers.
        hideTransparentOverlay()
        PPDashboardFragment.isDeviceLocked = false
        lastAuthStatus = Pair(LockAuth.AUTHORIZED, System.currentTimeMillis())
        lastAuthRequestType = requestType
        isDeviceAuthenticating = false
        dataUri = null
        // LOCKED is saved for every request type. For a disabling toggle, setAppLockDisabled then
        // saves UNKNOWN, and since postValue keeps only the last value, observers end on UNKNOWN.
        saveDeviceLockStatus(activity, DeviceLockStatus.LOCKED)

        when (requestType) {
            BiometricRequestType.DEFAULT -> {

            }

            BiometricRequestType.TOGGLE_SETTING -> {
                this.requestType = BiometricRequestType.DEFAULT
                if (enableLock == true) {
                    setAppLockEnabled(activity)
                } else {
                    setAppLockDisabled(activity)
                }
            }

            BiometricRequestType.ENABLE_SETTING -> {
                this.requestType = BiometricRequestType.DEFAULT
                saveDeviceLockStatus(activity, DeviceLockStatus.LOCKED)
            }

        }
    }

    /**
     * A failed default lock sends the user to the locked screen. A failed toggle re-posts the
     * stored status so a switch bound to it snaps back, then shows an error.
     */
    internal fun handleAuthFailed(requestType: BiometricRequestType, activity: Activity) {
        lastAuthStatus = Pair(LockAuth.FAILED, System.currentTimeMillis())
        lastAuthRequestType = requestType

        when (requestType) {
            BiometricRequestType.DEFAULT -> {
                openLockedDeviceActivity(activity)
            }

            BiometricRequestType.TOGGLE_SETTING -> {
                this.requestType = BiometricRequestType.DEFAULT
                _deviceLockEnabledStatus.postValue(sessionInfo.lockStatus)
                showErrorSnackBar(activity)
            }

            BiometricRequestType.ENABLE_SETTING -> {
                this.requestType = BiometricRequestType.DEFAULT
            }

        }
    }

    /**
     * Offers the enable sheet when a lock can be used, or the set-up sheet when none exists; other
     * errors show nothing.
     */
    private fun showSetupOrEnableLock(activity: Activity) {
        val keyData = isDeviceCanAuthenticate(activity)
        if (keyData.first) {
            showDeviceLockBottomSheet(activity)
        } else if (keyData.second == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            showLockSettingBottomSheet(activity)
        }
    }

    private fun setAppLockDisabled(activity: Activity) {
        saveDeviceLockStatus(activity, DeviceLockStatus.UNKNOWN)
        showLockDisabledSnackbar(activity)
    }

    private fun setAppLockEnabled(activity: Activity) {
        saveDeviceLockStatus(activity, DeviceLockStatus.LOCKED)
        showLockEnabledSnackbar(activity)
    }

    /**
     * Reads the stored count and writes it back plus one, so the next enable-lock sheet waits one
     * more threshold.
     */
    private fun increasePromptCountByOne(activity: Activity) {
        SessionInfo.getInstance(activity)
            .setEnableLockPromptShownCount(SessionInfo.getInstance(activity).enableLockPromptShownCount + 1)
    }

    private fun setPromptCountToZero(activity: Activity) {
        SessionInfo.getInstance(activity).setEnableLockPromptShownCount(0)
    }


    /**
     * postValue can be called from any thread and reaches observers later on the main thread;
     * SessionInfo keeps the value across launches.
     */
    fun saveDeviceLockStatus(context: Context, status: DeviceLockStatus) {
        this._deviceLockEnabledStatus.postValue(status)
        SessionInfo.getInstance(context).saveLockStatus(status)
    }

    private fun preventFromScreenShot(activity: Activity) {
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    fun setForceDeviceLock(isForceLock: Boolean) {
        showForceDeviceLock = isForceLock
    }

    /**
     * Posts the given status to observers only; nothing is persisted, so initBiometric restores
     * the stored value on the next creation.
     */
    fun setDeviceLockEnableStatusValue(deviceLockStatus: DeviceLockStatus) {
        if (deviceLockStatus == DeviceLockStatus.UNLOCKED)
            _deviceLockEnabledStatus.postValue(DeviceLockStatus.UNLOCKED)
        else {
            _deviceLockEnabledStatus.postValue(deviceLockStatus)
        }
    }

    private fun isFridaDetected(): Boolean {
        return true
    }


}
