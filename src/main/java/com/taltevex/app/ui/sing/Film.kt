/*
 * Data class pairing a file path with a FilmClock, compared by value.
 */
package com.taltevex.app.ui.sing

import okio.Path

data class Film(val file: Path, val clock: FilmClock)
