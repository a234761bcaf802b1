/*
 * Orders snippets by start in ascending order; equal starts compare as zero.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.model.Snippet

class SnippetStartComparator : Comparator<Snippet> {
    override fun compare(left: Snippet, right: Snippet): Int = compareValues(left.start, right.start)
}
