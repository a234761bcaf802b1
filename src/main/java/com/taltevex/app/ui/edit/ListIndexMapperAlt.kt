/*
 * Maps an index to transform applied to items[index]. An out-of-range index throws before
 * transform is called.
 */
package com.taltevex.app.ui.edit

class ListIndexMapperAlt(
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
