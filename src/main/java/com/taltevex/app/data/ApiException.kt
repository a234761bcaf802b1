package com.taltevex.app.data

/**
 * An HTTP failure carrying the server's error code and a flag for responses shown as "Coming
 * soon".
 */
class ApiException(
    val statusCode: Int,
    message: String,
    val errorCode: String? = null,
    // Set when the server answered with a 403 that looks like a
    // feature-gate / not-yet-enabled response; the message is then
    // "Coming soon" instead of the raw server wording.
    val temporarilyUnavailable: Boolean = false,
) : AppException(message)
