/*
 * Disposal callback that clears the holder's view model store when its effect leaves composition.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.DisposableEffectResult

class ViewModelStoreDisposer(private val holder: ViewModelStoreHolder) : DisposableEffectResult {
    override fun dispose() {
        holder.viewModelStore.clear()
    }
}
