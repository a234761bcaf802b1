package com.taltevex.app.data

import com.taltevex.app.currentTimeMillis
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class NetworkGate(
    private val networkCheck: () -> Boolean,
    private val serverUrl: () -> String,
) {
    private val onlineState = MutableStateFlow(true)
    val online: StateFlow<Boolean> = onlineState.asStateFlow()

    @Volatile private var lastOfflineAt = 0L

    @Volatile private var lastCheckAt = 0L

    @Volatile private var lastResult = true

    private val refreshRequests = Channel<Unit>(Channel.CONFLATED)

    /**
     * Local and emulator hosts always count as reachable; otherwise the network check
     * runs at most every 2 s and a failing check counts as reachable.
     */
    fun isReachable(): Boolean {
        val host = serverUrl().substringAfter("://").substringBefore('/').substringBefore(':')
        if (host == "localhost" || host.startsWith("127.") || host == "10.0.2.2") return true
        val now = currentTimeMillis()
        // Caches the check result for 2 s so frequent callers don't rerun the network check.
        if (now - lastCheckAt > 2000) {
            // A throwing check is treated as reachable.
            lastResult = runCatching { networkCheck() }.getOrDefault(true)
            lastCheckAt = now
        }
        return lastResult
    }

    /** After [markOffline], tries again once 30 s have passed. */
    fun isOnline(): Boolean {
        if (!isReachable()) {
            onlineState.value = false
            return false
        }
        // After markOffline, this reports online again once 30 s have passed, without changing the
        // state.
        return onlineState.value || currentTimeMillis() - lastOfflineAt > 30_000
    }

    fun requestCheck() {
        // Zeroing the timestamp forces the next reachability call to rerun the check.
        lastCheckAt = 0
        if (!isReachable()) onlineState.value = false
        // The conflated channel merges repeated requests into a single pending one; trySend never
        // suspends.
        refreshRequests.trySend(Unit)
    }

    val refreshRequestsChannel: ReceiveChannel<Unit> get() = refreshRequests

    /** The platform's network-change callback: the network may have come or gone, so check again. */
    fun networkChanged() = requestCheck()

    fun markOnline() {
        onlineState.value = true
    }

    fun markOffline() {
        lastOfflineAt = currentTimeMillis()
        onlineState.value = false
    }

    /**
     * With both timestamps zeroed, the next calls recheck at once and no offline backoff applies.
     */
    fun resetTimers() {
        lastOfflineAt = 0
        lastCheckAt = 0
    }

    companion object
}
