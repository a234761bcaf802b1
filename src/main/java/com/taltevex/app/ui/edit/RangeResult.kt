package com.taltevex.app.ui.edit

/**
 * Bundles a lane range and label with candidate note lists and missed strings.
 */
data class RangeResult(
    val range: LaneRange,
    val label: String,
    val candidates: List<RangeCandidate>,
    val missed: List<String>
)
