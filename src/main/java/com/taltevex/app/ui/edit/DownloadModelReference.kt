/*
 * Wraps an EditorViewModel as a one-argument function that passes each DownloadableModel to
 * downloadModel; FunctionReferenceImpl holds the receiver, name and JVM signature.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.data.DownloadableModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class DownloadModelReference(viewModel: Any?) :
    FunctionReferenceImpl(1, viewModel, EditorViewModel::class.java, "downloadModel",
        "downloadModel(Lcom/taltevex/app/data/DownloadableModel;)V", 0),
    kotlin.jvm.functions.Function1<DownloadableModel, Unit> {
    override fun invoke(model: DownloadableModel) {
        (receiver as EditorViewModel).downloadModel(model)
    }
}
