/*
 * Wraps LibraryViewModel.refresh as a no-argument callback for the given receiver.
 */
package com.taltevex.app.ui

private class ViewModelRefreshAction(
    private val receiver: LibraryViewModel,
) : () -> Unit {

    fun callRefresh() {
        receiver.refresh()
    }

    override fun invoke() {
        callRefresh()
    }
}
