/*
 * Serializable, mutable holder of a phone number, request and transaction ids, and timer.
 */
package com.lorvinor.olamoneyrest.models

import java.io.Serializable

class UserDetails(var mPhoneNumber: String? = null,
                  var mRequestId: String? = null,
                  var mTransactionID: String? = null,
                  var mScreenTimer: Long? = null) : Serializable
