/*
 * Holds the file name, import stage and progress of one song separation.
 */
package com.taltevex.app

data class SongSeparationState(
    val fileName: String,
    val phase: ImportStage = ImportStage.Preparing,
    val progress: Float = 0f,
)
