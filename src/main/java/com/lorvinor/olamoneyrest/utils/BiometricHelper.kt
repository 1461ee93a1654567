/*
 * Shows a system prompt that accepts a strong biometric or the device credential, and reports the
 * outcome to a BiometricCallback. A caller gets a shared instance from getInstance, then calls one
 * of the initializeBiometricPrompt overloads. Each overload asks BiometricManager whether
 * authentication is possible, builds the prompt and its callbacks, and starts it; on Android R and
 * later it wraps an AndroidKeyStore AES cipher in a CryptoObject when that cipher could be built.
 * When no credential is enrolled, a non-cancelable bottom sheet offers to open system settings
 * instead. On an error code other than 5, the app's launch activity is restarted in a cleared
 * task. The isBottomSheetDialogVisible flag and mSetPhoneLockDialog carry state between calls so
 * that a second sheet is not stacked while the flag is set.
 */
package com.lorvinor.olamoneyrest.utils

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.os.CancellationSignal
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.kyc.CommonUtils
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder
import java.security.KeyStore
import java.util.concurrent.Executor
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Constructing an instance runs init, which builds the cipher and may create a keystore key, so
 * even a cached-instance miss has keystore cost.
 */
class BiometricHelper(
    private val context: Context,
    private val biometricCallback: BiometricCallback
) {

    companion object {
        /**
         * Volatile makes the assignment done inside the synchronized block visible to the unlocked
         * first read in getInstance.
         */
        @Volatile
        private var instance: BiometricHelper? = null

        fun getInstance(
            context: Context,
            biometricCallback: BiometricCallback
        ): BiometricHelper {
            // The cache matches on reference identity of both arguments. For example,
            // getInstance(a, cb1) followed by getInstance(a, cb2) builds a new helper and replaces
            // the cached one, while the first helper stays usable by whoever still holds it.
            return instance?.takeIf { it.context === context && it.biometricCallback === biometricCallback } ?: synchronized(this) {
                instance?.takeIf { it.context === context && it.biometricCallback === biometricCallback }
                    ?: BiometricHelper(context, biometricCallback).also { instance = it }
            }
        }
    }

    /**
     * Callbacks run on the main thread, which the dialog and activity-restart code in the
     * callbacks rely on.
     */
    private val executor: Executor = ContextCompat.getMainExecutor(context)
    private var biometricPrompt: BiometricPrompt? = null
    private var promptInfo: BiometricPrompt.PromptInfo? = null
    private var cancellationSignal: CancellationSignal? = null
    private val KEY_NAME = "biometric_key"
    /**
     * Null when key lookup, key generation or cipher init threw; a null cipher makes
     * authentication fall back to a prompt without a CryptoObject.
     */
    internal var cipher: Cipher? = null
    private val KEY_ALIAS = "your_key_alias"
    /**
     * Set to true only by openSecuritySettings and never cleared here, so callers must reset it
     * themselves.
     */
    var isSettingOpened = false
    private var  isBottomSheetDialogVisible: Boolean = false
    var mSetPhoneLockDialog: BottomSheetDialog? = null
    /**
     * Holds the context from the latest initializeBiometricPrompt call; handleBiometricError uses
     * it, not the constructor context, to show the sheet.
     */
    private var mContext: Context? =null




    fun setSettingVariable(value: Boolean) {
    }




    init {
        Log.e("olamoney","getIntent_13${isBottomSheetDialogVisible}")
        // Runs once per instance, before any prompt is built.
        cipher = getCipherForBiometrics()
        isBottomSheetDialogVisible =false
    }

    fun initializeBiometricPrompt(fragment: androidx.fragment.app.Fragment) {
        Log.e("getIntent","F_${fragment.context}${OMSessionInfo.getInstance().appStatus}")
        // A true appStatus is consumed here and also clears the sheet flag, so the lock-setup
        // sheet may be shown again after it had been dismissed.
        if (OMSessionInfo.getInstance().appStatus) {
            OMSessionInfo.getInstance().appStatus =false
            isBottomSheetDialogVisible =false
        }
        // Closes a sheet left over from an earlier attempt before availability is checked again.
        if(mSetPhoneLockDialog != null && mSetPhoneLockDialog!!.isShowing){
            mSetPhoneLockDialog?.dismiss()
        }
        mContext = fragment.context
        val biometricManager = BiometricManager.from(context)
        // Passing both authenticators means a device with only a PIN, pattern or password still
        // reports success.
        val canAuthenticate = biometricManager.canAuthenticate(BIOMETRIC_STRONG or DEVICE_CREDENTIAL)
        when (canAuthenticate) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                setupBiometricPrompt(fragment)
                // setupBiometricPrompt has just created a new signal, so this returns that same
                // object.
                cancellationSignal = getCancellationSignal()
                if (biometricPrompt != null && promptInfo != null) {
                    // A CryptoObject is used only when the cipher exists and the API level is at
                    // least R; every other case uses the plain authenticate overload.
                    if (cipher != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                        biometricPrompt!!.authenticate(promptInfo!!, BiometricPrompt.CryptoObject(cipher!!))
                    } else {
                        biometricPrompt!!.authenticate(promptInfo!!)
                    }
                }
            }
            else -> {
                Log.e("Biometric", "else")
                // Every status other than success ends here, but handleBiometricError acts only on
                // BIOMETRIC_ERROR_NONE_ENROLLED.
                handleBiometricError(canAuthenticate)
            }
        }
    }

    /**
     * The context must be an AppCompatActivity, because it is cast to one before the prompt is
     * built, and a ClassCastException is thrown otherwise. Unlike the fragment overload, this one
     * does not touch cancellationSignal and also cancels the dialog after dismissing it.
     */
    fun initializeBiometricPrompt(context: Context) {
        Log.e("getIntent","c_${context}${OMSessionInfo.getInstance().appStatus}")
        if (OMSessionInfo.getInstance().appStatus ){
            OMSessionInfo.getInstance().appStatus =false
            isBottomSheetDialogVisible =false
        }
        mContext = context
        if (mSetPhoneLockDialog != null &&  mSetPhoneLockDialog!!.isShowing){
            mSetPhoneLockDialog?.dismiss()
            mSetPhoneLockDialog?.cancel()
        }
        val biometricManager = BiometricManager.from(context)
        val canAuthenticate = biometricManager.canAuthenticate(BIOMETRIC_STRONG or DEVICE_CREDENTIAL)
        when (canAuthenticate) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                setupBiometricPrompt(context as AppCompatActivity)
                if (biometricPrompt != null && promptInfo != null) {
                    if (cipher != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                        biometricPrompt!!.authenticate(promptInfo!!, BiometricPrompt.CryptoObject(cipher!!))
                    } else {
                        biometricPrompt!!.authenticate(promptInfo!!)
                    }
                }
            }
            else -> {
                handleBiometricError(canAuthenticate)
            }
        }
    }

    /**
     * In this fragment variant, the callback's onAuthenticationError is forwarded for every error
     * code, including 5, before the app is restarted. Failed attempts are not forwarded.
     */
    private fun setupBiometricPrompt(fragment: androidx.fragment.app.Fragment) {
        biometricPrompt = executor?.let {
            BiometricPrompt(fragment, it, object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    Log.e("onAuthenticationError", "_"+errorCode+errString)
                    try {
                        super.onAuthenticationError(errorCode, errString)
                        biometricCallback.onAuthenticationError(errorCode, errString)
                        // Any error code other than 5 cancels the prompt and relaunches the app
                        // from its launcher entry.
                        if (errorCode!=5){
                            Log.e("getIntent","onAuthenticationError_fragment"+errString+errorCode)
                            biometricPrompt?.cancelAuthentication()
                            // When the package has no launch intent, nothing is restarted and the
                            // prompt simply stays cancelled.
                            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                            launchIntent?.apply {
                                // CLEAR_TASK together with NEW_TASK replaces the whole task, and
                                // finishAffinity also closes the current activity's task stack
                                // when the helper's context is an Activity.
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(this)
                                if (context is Activity) {
                                    context.finishAffinity()
                                }
                            }
                        }

                    }catch (e:Exception){
                        biometricPrompt?.cancelAuthentication()
                        Log.e("error_getIntent",e.toString())
                    }

                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    Log.e("getIntent","onBioHelperonAuthenticationSucceeded${cipher}")
                    // Both branches do the same work; the first also evaluates verifyCipher, but
                    // only to build a log message. Exceptions thrown by the caller's success
                    // callback are swallowed.
                    if (cipher != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Log.e(
                            "getIntent",
                            "onBioHelperverifyCipher${verifyCipher()}"
                        )
                        super.onAuthenticationSucceeded(result)
                        try {
                            biometricCallback.onAuthenticationSuccess()
                        }catch (e:Exception){

                        }
                    } else {
                        super.onAuthenticationSucceeded(result)
                        try {
                            biometricCallback.onAuthenticationSuccess()
                        }catch (e:Exception){

                        }
                    }
                }

                override fun onAuthenticationFailed() {
                }
            })
        }
        // Allowing the device credential lets the user fall back to a PIN, pattern or password, so
        // no negative button text is set.
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Biometric login for my app")
            .setDescription("Log in using your biometric credential")
            .setDeviceCredentialAllowed(true)
            .build()
        cancellationSignal = CancellationSignal()
    }

    /**
     * In the activity variant, the caller sees onAuthenticationError only for codes other than 5,
     * and onAuthenticationFailed is forwarded for each rejected attempt.
     */
    private fun setupBiometricPrompt(activity: AppCompatActivity) {
        biometricPrompt = executor?.let {
        BiometricPrompt(activity, it, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                Log.e("onAuthenticationError", "_"+errorCode+errString)
                try {
                        super.onAuthenticationError(errorCode, errString)
                        if (errorCode==5) {
                            Log.e("Biometric__3", activity.packageName)
                    } else{
                            Log.e("getIntent","onAuthenticationError"+errString+errorCode)
                            biometricPrompt?.cancelAuthentication()
                            biometricCallback.onAuthenticationError(errorCode, errString)
                            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                            launchIntent?.apply {
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(this)
                                if (context is Activity) {
                                    Log.e("getIntent","onAuthenticationErrorActivity")
                                    context.finishAffinity()
                                }
                            }
                        }
                    }catch (e:Exception){
                        biometricPrompt?.cancelAuthentication()
                        Log.e("error_getIntent",e.toString())
                    }
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                try {
                    // verifyCipher runs on every success here, inside the try, so an exception
                    // from it or from the callback skips onAuthenticationSuccess silently.
                    Log.e("getIntent","onBioHelperonAuthenticationSucceeded${verifyCipher()}")
                    if (cipher != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        super.onAuthenticationSucceeded(result)
                        biometricCallback.onAuthenticationSuccess()
                    } else {
                        super.onAuthenticationSucceeded(result)
                        biometricCallback.onAuthenticationSuccess()
                    }
                }catch (e:Exception){

                }
            }

            override fun onAuthenticationFailed() {
                try {
                    super.onAuthenticationFailed()
                    Log.e("Biometric__1", activity.packageName)
                    biometricCallback.onAuthenticationFailed()
                    Log.e("getIntent","onAuthenticationFailed")
                }catch (e:Exception){
                    // If the caller's onAuthenticationFailed throws, the whole prompt is cancelled
                    // rather than left open for another try.
                    biometricPrompt?.cancelAuthentication()
                    Log.e("error_getIntent",e.toString())
                }
            }
        })
            }
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Biometric login for my app")
            .setDescription("Log in using your biometric credential")
            .setDeviceCredentialAllowed(true)
            .build()
    }

    private fun handleBiometricError(errorCode: Int) {
        Log.e("olamoney","getIntent_67")
        when (errorCode) {
            // Only the no-enrolment case gets a UI response; other statuses, such as no hardware,
            // leave the caller without any callback.
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                mContext?.let { showLockSettingBottomSheet(it) }
            }
        }
    }

    private fun showLockSettingBottomSheet(context: Context) {
        Log.e("olamoney","getIntent95${isBottomSheetDialogVisible}")
        try{
            // The flag blocks a second sheet. It is cleared only by the green button or by the
            // appStatus reset in initializeBiometricPrompt; the grey button dismisses without
            // clearing it.
            if (!isBottomSheetDialogVisible){
                val sheetView =
                    CommonUtils.getVerticalButtonSheetView(
                        context,
                        BottomSheetViewBuilder()
                            .setHeader(context.getString(R.string.set_lock_prompt_header))
                            .setMessage(context.getString(R.string.set_lock_prompt_msg))
                            .setButton(context.getString(R.string.set_up_phone_lock), true)
                            .setImageResource(R.drawable.ic_lock_logo),
                        true
                    )
                if (sheetView != null) {
                    // Set only once the view was actually built, so a null view leaves the sheet
                    // eligible on the next call.
                    isBottomSheetDialogVisible = true
                    mSetPhoneLockDialog = CommonUtils.showAsBottomSheet(
                        context,
                        sheetView,
                        sheetView.findViewById(R.id.cta_btn_green), {
                            // The green button clears the flag before leaving for settings, so
                            // returning and calling initializeBiometricPrompt again can show the
                            // sheet once more.
                            mSetPhoneLockDialog?.cancel()
                            mSetPhoneLockDialog?.dismiss()
                            isBottomSheetDialogVisible =false
                            openSecuritySettings(context)
                        },
                        sheetView.findViewById(R.id.cta_btn_grey), {
                            mSetPhoneLockDialog?.dismiss()
                        },
                        null
                    )
                    // The user can close the sheet only through its buttons, not by an outside tap
                    // or the back key.
                    mSetPhoneLockDialog?.setCanceledOnTouchOutside(false)
                    mSetPhoneLockDialog?.setCancelable(false)
                    Log.e("olamoney","${mSetPhoneLockDialog}")
                }
            }
        }catch (e:Exception){
            Log.e("olamoney",e.toString())
        }
    }

    private fun openSecuritySettings(activity: Context) {
        isSettingOpened = true
        // Opens the top-level settings screen, and isSettingOpened records that this happened.
        val intent = Intent(Settings.ACTION_SETTINGS)
        ContextCompat.startActivity(activity, intent, null)
    }

    private fun getCancellationSignal(): CancellationSignal {
        // Lazily creates the signal only when none exists, so repeated calls return the same
        // object.
        if (cancellationSignal == null) {
            cancellationSignal = CancellationSignal()
            cancellationSignal?.setOnCancelListener {
            }
        }
        return cancellationSignal as CancellationSignal
    }

    fun cancelAuthentication() {
        biometricPrompt?.cancelAuthentication()
    }


    private fun getCipherForBiometrics(): Cipher? {
        return try {
            val key = getKey()
            // The transformation matches the block mode and padding the key is generated with; any
            // exception, including a key that cannot be used yet, yields null.
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            cipher
        } catch (e: Exception) {
            null
        }
    }

    private fun getKey(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // The key under KEY_ALIAS is reused across instances and app launches once created; it is
        // generated only on the first use.
        return if (keyStore.containsAlias(KEY_ALIAS)) {
            keyStore.getKey(KEY_ALIAS,null) as SecretKey
        } else {
            generateKey()
        }
    }

    private fun generateKey(): SecretKey {
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,"AndroidKeyStore")
        // The key allows both encrypt and decrypt and requires user authentication. Android throws
        // during generation when no secure lock screen is set, and getCipherForBiometrics turns
        // that into a null cipher.
        val keyGenParams = KeyGenParameterSpec.Builder(KEY_ALIAS,KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .setUserAuthenticationRequired(true).build()

        keyGenerator.init(keyGenParams)
        return keyGenerator.generateKey()
    }

    /**
     * Reports whether a PIN, pattern, password or similar lock protects the device.
     */
    private fun isKeyGuardSecure(context: Context): Boolean {
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return keyguardManager.isKeyguardSecure
    }

    /**
     * Runs doFinal on the session access token, runs doFinal again on that output with the same
     * cipher, and compares the UTF-8 text of the result with the token. A null cipher gives a null
     * result and therefore false, and any exception also returns false.
     */
    internal fun verifyCipher(): Boolean {
        return try {
            val originalString = OMSessionInfo.getInstance().accessToken
            val encryptedText = cipher?.doFinal(originalString.toByteArray(Charsets.UTF_8))
            Log.e("getIntent_f",encryptedText.toString())

            val decryptedText = cipher?.doFinal(encryptedText)
            Log.e("getIntent_f",decryptedText.toString())
            // This comparison only logs; the value actually returned comes from the repeated
            // comparison below.
            if (decryptedText?.toString(Charsets.UTF_8).contentEquals(originalString)){
                Log.e("getIntent_f","equal")
            }
            decryptedText?.toString(Charsets.UTF_8).contentEquals(originalString)
        } catch (e: Exception) {
            false
        }
    }

}
