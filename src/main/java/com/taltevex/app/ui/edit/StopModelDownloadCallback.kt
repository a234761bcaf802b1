/*
 * Forwards each invoked model to the receiver's stopModelDownload, so the receiver can serve as a
 * one-argument function value.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.data.DownloadableModel

internal class StopModelDownloadCallback(
    private val receiver: EditorViewModel,
) : Function1<DownloadableModel, Unit> {
    override fun invoke(model: DownloadableModel) {
        receiver.stopModelDownload(model)
    }
}
