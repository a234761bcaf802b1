/*
 * Serializable pairing of an asset's name with its file string.
 */
package com.taltevex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class KaraokeAsset(val name: String, val file: String)
