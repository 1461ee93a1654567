/*
 * Callback contract that tells a first back press apart from a second one.
 */
package com.lorvinor.olamoneyrest.interfaces

interface OnBackPressedListener {
    fun onFirstBackPressed()
    fun onSecondBackPressed()
}
