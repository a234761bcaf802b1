/*
 * Serializable audio device record; isDefault is false unless given explicitly.
 */
package com.taltevex.app

import kotlinx.serialization.Serializable

@Serializable
data class AudioDevice(val id: String, val name: String, val isDefault: Boolean = false)
