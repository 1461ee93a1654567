/*
 * Keeps one FirebaseWrapper and a lock-guarded map from FirebaseType code to the object that the
 * component's init returned. init must run before remoteConfig is read, because init builds every
 * listed type and stores its result.
 */
package com.lorvinor.firebase

import android.content.Context
import androidx.collection.ArrayMap
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

open class FirebaseWrapper : FirebaseContext{
    companion object{
        private val INSTANCE: FirebaseWrapper by lazy { FirebaseWrapper() }
        private var list:MutableList<Int> = mutableListOf()
        private var instance:MutableMap<Int,Any?> = ArrayMap()
        private val lock = Any()

        private fun initComponents(context: Context) = synchronized(lock) {
            list.add(FirebaseType.REMOTE_CONFIG)
            for(type in list){
                instance[type] = FirebaseFactory.create(context,type)?.init()
            }
        }

        fun init(context: Context) = initComponents(context)

        fun getInstance(): FirebaseWrapper {
            return INSTANCE
        }
    }

    var versionName:String? = null

    /**
     * The stored value is null before init, or when init returned null, and then the cast to a
     * non-null type throws.
     */
    override val remoteConfig: FirebaseRemoteConfig
        get() = synchronized(lock) { instance[FirebaseType.REMOTE_CONFIG] } as FirebaseRemoteConfig
}
