package com.taltevex.app.secure

import com.taltevex.app.KeyValueStore

/**
 * Stores secrets in the operating system's keychain through native calls, filed under [service].
 * Values cross the native boundary as byte arrays.
 */
class SystemKeychain(private val service: String = "com.taltevex.desktop") : KeyValueStore {

    /**
     * A missing entry comes back from native code as null, so this returns null rather than an
     * empty string.
     */
    override fun get(key: String): String? = nativeGet(service, key)?.decodeToString()

    override fun set(key: String, value: String) {
        // Only a false result from native code is treated as failure, and it becomes an
        // IllegalStateException that callers such as a fallback wrapper can catch.
        if (!nativeSet(service, key, value.encodeToByteArray())) {
            error("Could not save to the system's keychain")
        }
    }

    override fun remove(key: String) {
        // The Boolean result is ignored, so removing an absent key is not an error.
        nativeDelete(service, key)
    }

    private companion object {
        @JvmStatic
        external fun nativeSet(service: String, key: String, value: ByteArray): Boolean

        @JvmStatic
        external fun nativeGet(service: String, key: String): ByteArray?

        @JvmStatic
        external fun nativeDelete(service: String, key: String): Boolean
    }
}
