/*
 * Base exception carrying a message and an optional cause.
 */
package com.taltevex.app.data

open class AppException(message: String, cause: Throwable? = null) : Exception(message, cause)
