/*
 * Owns a single ViewModelStore created with the holder, which ViewModelStoreDisposer clears.
 */
package com.taltevex.app.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreHolder internal constructor() : ViewModelStoreOwner {
    override val viewModelStore: ViewModelStore = ViewModelStore()
}
