package com.taltevex.app.ui.share

/** Accepts or rejects ints, floats and flags. */
interface Checker {
    /**
     * Disabled unless an implementation overrides it.
     */
    val isEnabled: Boolean get() = false

    val label: String get() = ""

    /**
     * Only the first length entries are meant to count.
     */
    fun acceptsInts(values: IntArray, length: Int): Boolean

    fun acceptsFloats(display: FloatArray): Boolean

    fun acceptsFlag(flag: Boolean): Boolean
}
