package com.taltevex.app.data

import kotlinx.serialization.Serializable

/** One part of a plugin file, with its size, sha256 and optional upstream. */
@Serializable
data class PluginPart(val file: String, val bytes: Long, val sha256: String, val upstream: String? = null)
