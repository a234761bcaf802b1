package com.taltevex.app.music

/** 每字的起止时间与置信度。 */
data class AlignedCharacter(val start: Double, val end: Double, val confidence: Double)
