package com.taltevex.app

/**
 * Default state is the Preparing phase at zero progress.
 */
internal data class SongSeparation(
    val fileName: String,
    val phase: ImportStage = ImportStage.Preparing,
    val progress: Float = 0f,
)
