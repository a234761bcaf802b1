package com.taltevex.app.data

/** A value paired with whether it was loaded offline. */
data class Loaded<T>(val value: T, val offline: Boolean)
