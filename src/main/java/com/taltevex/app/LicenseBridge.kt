package com.taltevex.app

import com.taltevex.app.audio.NativeEngine
import com.taltevex.app.data.SessionCounter

/** Forwards the license interface to the native engine, which owns the state. */
internal class LicenseBridge : SessionCounter {
    /**
     * Every member calls straight into native code and keeps no state here, so each read reflects
     * the native side.
     */
    override fun indexOf(matchHash: String): Int = NativeEngine.nativeLicenseSet(matchHash)

    override fun getTotal(): Long = NativeEngine.nativeLicenseClock()

    override fun setTotal(value: Long) { NativeEngine.nativeLicenseSeedClock(value) }

    override fun count(): Int = NativeEngine.nativeLicenseStatus()

    override fun clear() = NativeEngine.nativeLicenseClear()
}
