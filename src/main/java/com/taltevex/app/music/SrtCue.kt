package com.taltevex.app.music

/** SRT 字幕条目：起止时间与文本。 */
data class SrtCue(val start: Double, val end: Double, val text: String)
