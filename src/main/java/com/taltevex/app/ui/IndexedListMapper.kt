package com.taltevex.app.ui

/** Maps an item index to the transformed list element. */
private class IndexedListMapper<T, R>(
    private val transform: (T) -> R,
    private val list: List<T>,
) : (Int) -> R {

    /**
     * An index outside 0 until list.size throws; transform runs again on every call.
     */
    override fun invoke(index: Int): R = transform(list[index])
}
