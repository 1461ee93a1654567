/*
 * Maps a FirebaseType code to its creator. REMOTE_CONFIG yields a FirebaseRemoteConfigImpl for the
 * context, and any other code yields null.
 */
package com.lorvinor.firebase

import android.content.Context
import com.lorvinor.firebase.remoteconfig.FirebaseRemoteConfigImpl

class FirebaseFactory {
    companion object {
        fun create(context: Context, @FirebaseType type: Int): FirebaseCreator? {
            return if (type == FirebaseType.REMOTE_CONFIG) {
                FirebaseRemoteConfigImpl(context)
            } else {
                null
            }
        }
    }
}
