package com.taltevex.app.music

/** The UltraStar codec under the object name its callers use. */
object UltraStarCodec {
    fun parseUltraStar(bytes: ByteArray): UltraStarSong = com.taltevex.app.music.parseUltraStar(bytes)
}
