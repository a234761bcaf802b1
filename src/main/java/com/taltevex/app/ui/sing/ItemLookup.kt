/*
 * Reads the item at the given index, which throws when the index is out of range, then always
 * returns null.
 */
package com.taltevex.app.ui.sing

/**
 * インデックスの項目を参照し、常にnullを返す。
 */
class ItemLookup(private val items: List<Any?>) : (Int) -> Any? {
    fun getSelectedLine(index: Int): Any? {
        items.get(index)

        return null
    }

    override fun invoke(p1: Int): Any? = getSelectedLine(p1)
}
