/*
 * Function value bound to one EditorViewModel; invoking it passes the model to stopModelDownload
 * and returns Unit.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.data.DownloadableModel

internal class StopModelDownloadFunc(
    private val receiver: EditorViewModel,
) : Function1<DownloadableModel, Unit> {
    override fun invoke(model: DownloadableModel) {
        receiver.stopModelDownload(model)
    }
}
