/*
 * Forwards each invocation to the network gate's networkChanged handler.
 */
package com.taltevex.app

import com.taltevex.app.data.NetworkGate

class NetworkChangedRef(
    private val networkGate: NetworkGate,
) : () -> Unit {
    override fun invoke() {
        networkGate.networkChanged()
    }
}
