/*
 * Serializable data value holding a single song identifier string.
 */
package com.taltevex.app.ui

import kotlinx.serialization.Serializable

@Serializable
data class SingRoute(val songId: String)
