package com.taltevex.app.ui.sing

import com.taltevex.app.ui.share.ShareFormat

/** A hit to open: which song, which hit, the requested video format, and whether audio was requested. */
data class HitToOpen(
    val songId: String,
    val hitId: String,
    val video: ShareFormat?,
    val audio: Boolean,
)
