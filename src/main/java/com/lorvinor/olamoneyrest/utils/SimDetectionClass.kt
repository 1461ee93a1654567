/*
 * Ends the current session when the device loses mobile service. While it is registered, an
 * out-of-service state triggers a logout and a SIM binding cancel with the stored access token,
 * and then a wipe of saved preferences that keeps the advertising id. registerListener and
 * unregisterListener must be called in pairs by the owner.
 */
package com.lorvinor.olamoneyrest.utils

import android.app.Application
import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager

import androidx.lifecycle.ViewModelProvider

import com.lorvinor.olamoneyrest.core.viewmodel.ProfileViewModel
import com.lorvinor.olamoneyrest.core.viewmodel.SimBindingViewModel

class SimDetectionClass(private val application: Application) {

    private val telephonyManager: TelephonyManager = application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    private val phoneStateListener =
    object : PhoneStateListener() {
        override fun onServiceStateChanged(serviceState: ServiceState) {
            super.onServiceStateChanged(serviceState)
            // Every other service state is ignored.
            if (serviceState.state == ServiceState.STATE_OUT_OF_SERVICE) {
                // Both view models come from the application factory rather than a ViewModelStore,
                // so each event builds new, unshared instances.
                val simBindingViewModel =
                    ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                        .create(SimBindingViewModel::class.java)
                val profileViewModel =
                    ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                        .create(ProfileViewModel::class.java)

                if (OMSessionInfo.getInstance().accessToken != null) {

                    // The token is read once, so the logout and the cancel both use the same
                    // value.
                    val accessToken = OMSessionInfo.getInstance().accessToken!!
                    profileViewModel.logout(
                            accessToken
                        )
                    simBindingViewModel.cancelSimBinding(
                        accessToken
                    )
                }

                // The advertising id is saved before the wipe and written back after it; when it
                // is null, the preferences are not cleared at all.
                if (OMSessionInfo.getInstance().advertisingId != null) {
                    val advertisingId: String =
                        OMSessionInfo.getInstance().advertisingId
                    OMSessionInfo.getInstance().clearSharedPreferences()
                    OMSessionInfo.getInstance().setAdvertisingId(advertisingId)
                }
            }
        }
    }

    fun registerListener() {
        telephonyManager.listen(
            phoneStateListener,
            PhoneStateListener.LISTEN_SERVICE_STATE
        )
    }

    /**
     * LISTEN_NONE stops all callbacks for this listener.
     */
    fun unregisterListener() {
        telephonyManager.listen(
            phoneStateListener,
            PhoneStateListener.LISTEN_NONE
        )
    }
}
