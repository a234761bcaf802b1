/*
 * Serializable Telegram setting that is off with no bot unless values are given.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

@Serializable
data class TelegramInfo(val enabled: Boolean = false, val bot: String? = null)
