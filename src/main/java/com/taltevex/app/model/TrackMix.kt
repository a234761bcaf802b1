/*
 * Serializable mix setting; missing fields decode as off, volume 0.8, expanded null.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

@Serializable
data class TrackMix(
    val on: Boolean = false,
    val volume: Double = 0.8,
    val expanded: Boolean? = null,
)
