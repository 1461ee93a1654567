/*
 * Static entry point: init starts the default FirebaseApp with the given context, then the
 * wrapper's components with the application context. The other members read or write the shared
 * FirebaseWrapper singleton.
 */
package com.lorvinor.firebase.api

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorvinor.firebase.FirebaseWrapper

class FirebaseApi {
    companion object {
        @JvmStatic
        fun init(context: Context) {
            FirebaseApp.initializeApp(context)
            FirebaseWrapper.init(context.applicationContext)
        }

        @JvmStatic
        val remoteConfig: FirebaseRemoteConfig
            get() = FirebaseWrapper.getInstance().remoteConfig

        @JvmStatic
        fun setVersionName(versionName:String){
            FirebaseWrapper.getInstance().versionName = versionName
        }

        fun getVersionName():String? = FirebaseWrapper.getInstance().versionName
    }
}
