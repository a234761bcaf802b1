/*
 * Starts this singing with the chosen ShareFormat only while model.isLoaded is true, and otherwise
 * ignores the choice.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.ui.share.ShareFormat

internal class ShareResultHandler(
    private val model: SingViewModel,
    private val singing: Singing,
) : (ShareFormat) -> Unit {
    override fun invoke(ShareFormat: ShareFormat) {
        if (model.isLoaded) model.startSinging(singing, ShareFormat)
    }
}
