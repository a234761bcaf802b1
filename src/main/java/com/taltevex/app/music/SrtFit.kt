package com.taltevex.app.music

import com.taltevex.app.model.Note

/**
 * SRT 匹配结果。[notes] 是音符列表；
 * [matchedCues]/[totalCues] 是匹配成功的句数与总句数；
 * [matchedNotes] 是匹配成功的音符数。
 */
data class SrtFit(
    val notes: List<Note>,
    val matchedCues: Int,
    val totalCues: Int,
    val matchedNotes: Int,
) {
    companion object {
        /**
         * Default window size; its use is not shown here.
         */
        const val DEFAULT_WINDOW = 8
    }
}
