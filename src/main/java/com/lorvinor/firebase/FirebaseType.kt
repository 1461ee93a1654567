/*
 * Int codes for Firebase components; IntDef lets lint flag other values passed as a FirebaseType.
 */
package com.lorvinor.firebase

import androidx.annotation.IntDef

@IntDef(FirebaseType.REMOTE_CONFIG)
@Retention(AnnotationRetention.RUNTIME)
annotation class FirebaseType {
    companion object {
        const val REMOTE_CONFIG = 0
    }
}
