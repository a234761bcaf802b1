/*
 * Receives a Banner event through the single onEvent callback.
 */
package com.taltevex.app

interface Listener {
    fun onEvent(screen: Banner)
}
