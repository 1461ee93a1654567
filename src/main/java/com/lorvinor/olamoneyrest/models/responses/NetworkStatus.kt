/*
 * Models a request outcome tagged with an int `which`: Success carries a body and forces error to
 * null, Error carries an error but no body, and Loading carries neither.
 */
package com.lorvinor.olamoneyrest.models.responses

sealed class NetworkStatus<out T>(open val which: Int, open val body: T? = null, open val error: ErrorResponse? = null) {
    data class Success<out T>(override val which: Int, override val body: T) :
        NetworkStatus<T>(which = which, body = body, error = null)

    data class Error<out T>(override val which: Int, override var error: ErrorResponse?) :
        NetworkStatus<T>(which = which, error = error)

    data class Loading<out T>(override val which: Int) : NetworkStatus<T>(which = which)
}
