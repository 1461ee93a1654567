/*
 * Sets up Firebase Remote Config and returns it. It takes the shared instance, applies a minimum
 * fetch interval and the defaults from the remote_config_defaults XML resource, then starts a
 * fetch-and-activate and returns at once. None of these asynchronous calls is awaited, so reads
 * right after init may see default values.
 */
package com.lorvinor.firebase.remoteconfig

import android.content.Context
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.lorvinor.firebase.FirebaseCreator
import com.lorvinor.firebase.R
import java.util.concurrent.TimeUnit

class FirebaseRemoteConfigImpl(context: Context) : FirebaseCreator {

    override fun init(): FirebaseRemoteConfig {
        val firebaseRemoteConfig = Firebase.remoteConfig

        //set config settings
        val builder = remoteConfigSettings {
            // TimeUnit.SECONDS.toSeconds converts seconds to seconds, so the interval is simply
            // 10.
            minimumFetchIntervalInSeconds = TimeUnit.SECONDS.toSeconds(10)
        }
        firebaseRemoteConfig.setConfigSettingsAsync(builder)

        //set Defaults
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        //activate config
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                //Config params updated
            }
        }
        return firebaseRemoteConfig
    }
}
