/*
 * On dispose, clears the model and then sets its model flag false.
 */
package com.taltevex.app.ui.edit

class ModelCleanupEffect(private val model: EditorViewModel) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        model.clearModel()
        model.setModelFlag(false)
    }
}
