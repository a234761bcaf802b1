package com.taltevex.app.ui.edit

import com.taltevex.app.model.Note

/**
 * Pairs a by string with its note list and a current flag that defaults to false.
 */
data class RangeCandidate(val by: String, val notes: List<Note>, val current: Boolean = false)
