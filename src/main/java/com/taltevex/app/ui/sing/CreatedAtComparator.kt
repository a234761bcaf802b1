/*
 * Casts both items to Singing and compares createdAt with the arguments swapped, so larger values
 * sort first.
 */
package com.taltevex.app.ui.sing

/** Orders takes newest first. */
class CreatedAtComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((b as Singing).createdAt, (a as Singing).createdAt)
}
