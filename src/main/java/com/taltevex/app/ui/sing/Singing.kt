package com.taltevex.app.ui.sing

import kotlinx.serialization.Serializable

/** One stored singing, written to its folder's singing.json; [clock] maps song time onto its film. */
@Serializable
data class Singing(
    val id: String,
    val name: String,
    val createdAt: Long,
    val video: Boolean = false,
    val clock: FilmClock = FilmClock(emptyList()),
) {
    companion object {
        /** The stability bits of a Singing parameter in lowered calls (SingingRow). */
        const val stable = 0
    }
}
