/*
 * Breaks ties left by the wrapped comparator by comparing project ids in ascending order.
 */
package com.taltevex.app.data

private class ThenByIdComparator(
    private val comparator: Comparator<LocalProject>,
) : Comparator<LocalProject> {
    override fun compare(a: LocalProject, b: LocalProject): Int {
        val result = comparator.compare(a, b)
        return if (result != 0) result else compareValues(a.id, b.id)
    }
}
