package com.taltevex.app.ui.sing

/** Orders pairs by their [Long] second value, largest first. */
class PairSecondOrderComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped, so larger values sort first; a non-Long second throws
     * ClassCastException.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((b as Pair<*, *>).second as Long, (a as Pair<*, *>).second as Long)
}
