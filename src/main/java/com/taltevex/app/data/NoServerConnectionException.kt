package com.taltevex.app.data

/** The download server could not be reached. */
class NoServerConnectionException(cause: Throwable) : AppException("No connection to the server", cause)
