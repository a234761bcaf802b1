package com.taltevex.app.ui

import com.taltevex.app.ui.sing.Singing
import com.taltevex.app.ui.sing.VideoTakes
import okio.Path

// The takes calls of the library's Hits listing, in the form its files call them.

/** The folder name the takes of a song key are filed under. */
fun VideoTakes.Companion.keyOf(key: String): String = sanitizeId(key)

/** Every song's singing folders under [root], as (song folder name, singing folder). */
fun VideoTakes.Companion.listSingings(root: Path): List<Pair<String, Path>> = listAllSingings(root)

/** The singing stored under [dir] in the folder of [singingId]. */
fun VideoTakes.Companion.load(dir: Path, singingId: String): Singing =
    readSinging(dir.resolve("singings").resolve(sanitizeId(singingId)))
        ?: throw IllegalStateException("This take can no longer be read.")
