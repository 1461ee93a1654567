package com.lorvinor.networkinterface

/**
 * Result of a synchronous batch send: the request id (token) it was sent under and whether a
 * response arrived.
 */
class ReturnObject(val requestId: String?, val status: Boolean)
