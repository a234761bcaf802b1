/*
 * Wraps the view model's refreshLocal call as a plain no-argument callback.
 */
package com.taltevex.app.ui

class RefreshLocalRef(private val receiver: LibraryViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.refreshLocal()
    }
}
