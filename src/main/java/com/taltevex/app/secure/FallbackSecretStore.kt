package com.taltevex.app.secure

import com.taltevex.app.KeyValueStore

/**
 * Uses [primary] until a read or write on it throws, then [fallback] for the rest of the session.
 *
 * A [get] that returns `null` from [primary] is not a failure; the value is then looked up in
 * [fallback]. A failing [remove] on [primary] does not switch over. The switch is kept in memory
 * only, so the next run tries [primary] again.
 */
internal class FallbackSecretStore(
    private val primary: KeyValueStore,
    private val fallback: KeyValueStore,
) : KeyValueStore {
    /** Once true, reads and writes both go straight to [fallback] for the rest of the session. */
    @Volatile
    private var primaryFailed = false

    override fun get(key: String): String? =
        if (primaryFailed) {
            fallback.get(key)
        } else {
            // A thrown read marks the primary as failed and yields null, so the lookup continues
            // in the fallback in the same call.
            runCatching {
                primary.get(key)
            }.getOrElse {
                primaryFailed = true
                null
            } ?: fallback.get(key)
        }

    override fun set(key: String, value: String) {
        // The primary is skipped once failed; a thrown write falls through to the fallback and
        // switches over for later calls.
        if (!primaryFailed && runCatching {
                primary.set(key, value)
            }.isSuccess
        ) {
            // Drop any older copy left in the fallback store.
            fallback.remove(key)
            return
        }
        // Reached either after an earlier failure or when this write just threw.
        primaryFailed = true
        fallback.set(key, value)
    }

    override fun remove(key: String) {
        if (!primaryFailed) {
            // Errors here are swallowed without setting the flag, so a failing delete never moves
            // reads and writes to the fallback.
            runCatching {
                primary.remove(key)
            }
        }
        // Runs every time, so a copy saved in the fallback after a switch is removed too.
        fallback.remove(key)
    }
}
