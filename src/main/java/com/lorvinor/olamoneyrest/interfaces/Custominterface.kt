/*
 * Callback for a button click passing two nullable strings, and for cancel.
 */
package com.lorvinor.olamoneyrest.interfaces

interface Custominterface {

    fun onbuttonclick(cllicked: String?,text:String?)
    fun oncancelbutton()
}
