/*
 * Exposes the Remote Config instance, which FirebaseWrapper serves from its component map.
 */
package com.lorvinor.firebase

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

interface FirebaseContext {
    val remoteConfig : FirebaseRemoteConfig
}
