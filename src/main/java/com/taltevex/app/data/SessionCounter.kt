/*
 * Declares a counter contract with item index lookup, a count, reset, and a settable running
 * total.
 */
package com.taltevex.app.data

interface SessionCounter {
    fun indexOf(item: String): Int
    fun count(): Int
    fun clear()
    fun setTotal(value: Long)
    fun getTotal(): Long
}
