@file:JvmName("BuildConfigExtensionKt")

package com.lorvinor.connect.Extension

fun isProduction(): Boolean {
    return true
}

fun isStaging(): Boolean {
    // "release" is the build type of this build
    return listOf("debug", "qa").contains("release")
}

fun isPreProduction() = false
