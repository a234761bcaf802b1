package com.taltevex.app.ui.edit

import com.taltevex.app.model.Note
import com.taltevex.app.music.SrtFit

/**
 * Records a file name, an SrtFit, a workspace id and the before note list.
 */
data class SrtImport(
    val fileName: String,
    val fit: SrtFit,
    val workspaceId: String,
    val before: List<Note>
)
