/*
 * Groups string-path pairs by their first component through Kotlin's Grouping API, for use with
 * eachCount, fold or aggregate.
 */
package com.taltevex.app.ui

import kotlin.collections.Grouping
import okio.Path

class GroupByFirst(private val source: Iterable<Pair<String, Path>>) : Grouping<Pair<String, Path>, String> {
    override fun sourceIterator(): Iterator<Pair<String, Path>> = source.iterator()

    override fun keyOf(element: Pair<String, Path>): String = element.first
}
