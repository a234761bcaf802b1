package com.taltevex.app.ui

import kotlinx.serialization.Serializable

/** The library. */
@Serializable
object LibraryRoute
