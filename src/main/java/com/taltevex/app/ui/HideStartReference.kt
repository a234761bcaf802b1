/*
 * A no-argument callback that calls hideStart on the captured practice store each time it is
 * invoked.
 */
package com.taltevex.app.ui

import com.taltevex.app.data.PracticeStore

class HideStartReference(
    private val store: PracticeStore,
) : () -> Unit {
    override fun invoke() {
        store.hideStart()
    }
}
