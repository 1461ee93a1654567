/*
 * When run, this worker checks whether the device's SIM is absent, and if so it ends the user's
 * session. It asks the profile and SIM-binding view models to log out and cancel the binding with
 * the stored access token. It then wipes the session's shared preferences but keeps the
 * advertising id, and reopens the app's launcher activity as a new task. The worker reports
 * success whether or not a SIM was missing.
 */
package com.lorvinor.olamoney

import android.app.Application
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import androidx.lifecycle.ViewModelProvider
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lorvinor.olamoneyrest.core.viewmodel.ProfileViewModel
import com.lorvinor.olamoneyrest.core.viewmodel.SimBindingViewModel
import com.lorvinor.olamoneyrest.utils.OMSessionInfo

class SimChangeWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val telMgr = applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Only SIM_STATE_ABSENT triggers the reset; states such as ready, locked or unknown leave
        // the session untouched.
        if (telMgr.simState == TelephonyManager.SIM_STATE_ABSENT) {
            // Factory create() builds new instances that no ViewModelStore owns, so these view
            // models exist only for this run.
            val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(applicationContext as Application).create(SimBindingViewModel::class.java)
            val profileViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(applicationContext as Application).create(ProfileViewModel::class.java)

            // log out, then cancel the SIM binding
            val token = OMSessionInfo.getInstance().getAccessToken()
            // With no token, the logout and unbinding calls are skipped, but the local session is
            // still cleared below.
            if(token != null) {
                profileViewModel.logout(token)
                viewModel.cancelSimBinding(token)
            }
            // The advertising id is read before the wipe and written back right after it, so it
            // outlives the cleared session.
            val advId: String = OMSessionInfo.getInstance().getAdvertisingId()

            // clearing session
            OMSessionInfo.getInstance().clearSharedPreferences()

            OMSessionInfo.getInstance().setAdvertisingId(advId)

            // relaunch the app's launcher activity
            val startForegroundApp = applicationContext.packageManager.getLaunchIntentForPackage(applicationContext.packageName)
            // NEW_TASK is required because the start comes from the application context, not an
            // activity; CLEAR_TOP drops any activities above an existing launcher instance.
            startForegroundApp?.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            )
            applicationContext.startActivity(startForegroundApp)
        }
        return Result.success()
    }
}
