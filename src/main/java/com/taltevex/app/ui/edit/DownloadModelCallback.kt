/*
 * Adapts EditorViewModel.downloadModel to a one-argument function value, forwarding each model
 * unchanged to the held receiver.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.data.DownloadableModel

internal class DownloadModelCallback(
    private val receiver: EditorViewModel,
) : Function1<DownloadableModel, Unit> {
    override fun invoke(model: DownloadableModel) {
        receiver.downloadModel(model)
    }
}
