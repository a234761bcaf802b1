package com.taltevex.app.data

// Names under which the network code throws and catches the existing exceptions.

/** Any app error, caught to fall back to a default or a cache and rethrown unchanged otherwise. */
typealias PluginException = AppException

/** HTTP 401: the session is no longer valid, so retrying is pointless. */
typealias NonRetryableException = SessionExpiredException

/** A request that could not be sent or whose answer could not be read. */
typealias RequestFailedException = NoServerConnectionException
