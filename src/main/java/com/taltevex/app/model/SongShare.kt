/*
 * Serializable record of a username with a share time that defaults to empty.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

@Serializable
data class SongShare(
    val username: String,
    val sharedAt: String = ""
)
