/*
 * Wraps the view model's loadMore call as a plain no-argument callback.
 */
package com.taltevex.app.ui

class LoadMoreRef(private val receiver: LibraryViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.loadMore()
    }
}
