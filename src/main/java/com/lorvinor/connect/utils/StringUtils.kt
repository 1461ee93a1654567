/*
 * Whole-string match for an optional minus, digits and an optional fraction, so "-3.5" passes and
 * ".5" fails.
 */
package com.lorvinor.connect.utils

fun String.isNumeric(): Boolean =
    Regex("-?\\d+(\\.\\d+)?").matches(this)
