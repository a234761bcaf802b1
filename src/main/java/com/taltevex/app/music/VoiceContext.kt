/*
 * Holds a voice number, a Long offset and marker integers.
 */
package com.taltevex.app.music

private data class VoiceContext(
    val voice: Int,
    val offset: Long,
    val markers: List<Int>,
) {
    /**
     * Prints the label Context, not the class name.
     */
    override fun toString(): String = "Context(voice=$voice, offset=$offset, markers=$markers)"
}
