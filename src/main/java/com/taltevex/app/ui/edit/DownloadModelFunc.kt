/*
 * Wraps a receiver so that calling this function value runs its downloadModel with the given
 * model.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.data.DownloadableModel

internal class DownloadModelFunc(
    private val receiver: EditorViewModel,
) : Function1<DownloadableModel, Unit> {
    override fun invoke(model: DownloadableModel) {
        receiver.downloadModel(model)
    }
}
