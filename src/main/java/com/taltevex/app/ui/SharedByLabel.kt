package com.taltevex.app.ui

import com.taltevex.app.model.SongSummary

/** Who shared a locked song, for the notice shown instead of opening it. */
fun sharedByLabel(summary: SongSummary): String =
    summary.createdBy?.let { "Shared by @$it" } ?: "Shared by a former member"
