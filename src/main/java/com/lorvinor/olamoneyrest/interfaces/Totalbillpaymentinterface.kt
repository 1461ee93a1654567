/*
 * Callback handing over a total bill value as a string.
 */
package com.lorvinor.olamoneyrest.interfaces

interface Totalbillpaymentinterface {
    fun Totalbill(bill: String)
}
