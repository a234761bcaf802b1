package com.taltevex.app

/**
 * Simple key-value settings store.
 */
interface KeyValueStore {
    operator fun set(key: String, value: String)
    /**
     * Returns null when the key is not set.
     */
    operator fun get(key: String): String?
    fun remove(key: String)
}
