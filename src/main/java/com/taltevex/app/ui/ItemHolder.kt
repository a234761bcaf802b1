package com.taltevex.app.ui

import com.taltevex.app.data.Item

/**
 * Immutable pair of an optional item and a flag.
 */
class ItemHolder(
    private val item: Item?,
    private val flag: Boolean,
) {
    fun getItem(): Item? = item

    fun isFlag(): Boolean = flag
}
