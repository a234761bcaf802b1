/*
 * Exposes the platform's isVisible result as a no-argument Boolean function.
 */
package com.taltevex.app

class NetworkAvailableRef(
    private val platform: Platform,
) : () -> Boolean {
    override fun invoke(): Boolean = platform.isVisible()
}
