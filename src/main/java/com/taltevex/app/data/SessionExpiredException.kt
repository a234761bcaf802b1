/*
 * AppException subclass that takes no arguments and always carries the same sign-in-again message.
 */
package com.taltevex.app.data

class SessionExpiredException : AppException("Your session has expired. Please sign in again.")
