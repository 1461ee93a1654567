/*
 * Declares a fragment that implements View.OnClickListener itself, with no fields or lifecycle
 * overrides.
 */
package com.lorvinor.olamoneyrest.presentation

import android.view.View

import androidx.fragment.app.Fragment

class PaymentSuccessFragment : Fragment(), View.OnClickListener {
    override fun onClick(v: View?) {
        TODO("Not yet implemented")
    }

}
