package com.taltevex.app.ui.sing

import androidx.compose.d.aB
import kotlinx.coroutines.CoroutineScope

class GuideFadeAnimation(
    private val enabled: Boolean,
    private val animation: androidx.compose.a.a.b_2<Float, androidx.compose.a.a.o>,
    private val model: SingViewModel,
    private val labelState: aB<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When disabled, neither the animation nor the label is touched.
        if (!enabled) return
        // The label is swapped only after this fade to 0 over 280 finishes, so the new text
        // appears while hidden.
        animation.a(0f, androidx.compose.a.a.k.a(280))
        val singing = model.singing
        setText(labelState, singing?.id)
        animation.a(1f)
    }
}
