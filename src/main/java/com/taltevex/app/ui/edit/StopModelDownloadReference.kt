/*
 * Wraps an EditorViewModel as a one-argument function that forwards each DownloadableModel to
 * stopModelDownload. Casting receiver throws ClassCastException for any other object.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.data.DownloadableModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class StopModelDownloadReference(viewModel: Any?) :
    FunctionReferenceImpl(1, viewModel, EditorViewModel::class.java, "stopModelDownload",
        "stopModelDownload(Lcom/taltevex/app/data/DownloadableModel;)V", 0),
    kotlin.jvm.functions.Function1<DownloadableModel, Unit> {
    override fun invoke(model: DownloadableModel) {
        (receiver as EditorViewModel).stopModelDownload(model)
    }
}
