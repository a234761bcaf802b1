/*
 * Groups strings under their VideoTakes.sanitizeId result, so raw values that sanitize alike share
 * one group.
 */
package com.taltevex.app.ui

import com.taltevex.app.ui.sing.VideoTakes
import kotlin.collections.Grouping

class GroupByKey(private val source: Iterable<String>) : Grouping<String, String> {
    override fun sourceIterator(): Iterator<String> = source.iterator()

    override fun keyOf(element: String): String = VideoTakes.sanitizeId(element)
}
