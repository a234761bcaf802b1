/*
 * Maps a list index to transform(items[index]). An index outside items throws before transform
 * runs.
 */
package com.taltevex.app.ui.edit

class ListIndexMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<*>
) : Function1<Int, Any?> {
    fun mapItem(index: Int): Any? {
        val item = items[index]
        return transform(item)
    }

    override fun invoke(index: Int): Any? {
        return mapItem(index)
    }
}
