/*
 * Watches SIM state while the service is started and resets the user session when the SIM is
 * removed. The receiver is built in onCreate, registered in onStartCommand and unregistered in
 * onDestroy. On an absent SIM it uses the stored access token, if there is one, to log out and
 * cancel SIM binding. It then clears the stored session data but keeps the advertising id, and
 * relaunches the app's launcher activity.
 */
package com.lorvinor.olamoney

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.telephony.TelephonyManager
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.olamoneyrest.core.viewmodel.ProfileViewModel
import com.lorvinor.olamoneyrest.core.viewmodel.SimBindingViewModel
import com.lorvinor.olamoneyrest.utils.OMSessionInfo

class SimChangeService : Service() {
    /**
     * Lets onDestroy unregister only after onStartCommand has registered, since unregistering a
     * receiver that isn't registered throws.
     */
    private var isRegistered = false
    /**
     * Assigned in onCreate, which runs before onStartCommand uses it.
     */
    private lateinit var simStateReceiver: BroadcastReceiver

    override fun onCreate() {
        super.onCreate()
        initReceiver()
    }

    private fun initReceiver() {
        simStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                intent.action?.let { Log.e("Simaction", it) }
                if (intent.action == "android.intent.action.SIM_STATE_CHANGED") {
                    handleSimStateChange(context)
                }
            }
        }
    }

    private fun handleSimStateChange(context: Context) {
        val telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        val simState = telephonyManager.simState
        // Only SIM_STATE_ABSENT acts; other states, such as ready or locked, are ignored.
        if (simState == TelephonyManager.SIM_STATE_ABSENT) {
            val application = application
            // create builds new ViewModel instances outside any ViewModelStore, so they are not
            // shared with screens.
            val simBindingViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(SimBindingViewModel::class.java)
            val profileViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(ProfileViewModel::class.java)
            val token = OMSessionInfo.getInstance().accessToken
            // The server calls need a token, but the stored data below is cleared either way.
            token?.let {
                profileViewModel.logout(it)
                simBindingViewModel.cancelSimBinding(it)
            }
            // Read before the wipe and written back afterwards, so the advertising id survives
            // clearSharedPreferences.
            val advertisingId: String = OMSessionInfo.getInstance().advertisingId
            OMSessionInfo.getInstance().clearSharedPreferences()
            OMSessionInfo.getInstance().advertisingId = advertisingId
            var launcherIntent = application.packageManager.getLaunchIntentForPackage(application.packageName)
            launcherIntent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // NEW_TASK is needed because the activity is started from the application context, not
            // an activity.
            launcherIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            application.startActivity(launcherIntent)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val filter = IntentFilter()
        filter.addAction("android.intent.action.SIM_STATE_CHANGED")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(simStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(simStateReceiver, filter)
        }
        isRegistered = true
        // START_STICKY makes the system recreate the service after its process is killed and call
        // onStartCommand again, which registers the receiver anew.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isRegistered) {
            unregisterReceiver(simStateReceiver)
            isRegistered = false
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        // Binding is not supported; the service works only when started.
        return null
    }
}
