package com.taltevex.app.data

import com.taltevex.app.ui.share.ShortsOptions
import kotlinx.serialization.Serializable

/** Video-export choices: layout options, sound picks, voice flag and part length. */
@Serializable
data class VideoExportChoices(
    val options: ShortsOptions,
    val sounds: Set<String>,
    val voice: Boolean = true,
    val partSeconds: Double? = null,
)
