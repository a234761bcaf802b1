/*
 * A no-argument function value that calls openPlugins on its receiver.
 */
package com.taltevex.app.ui.edit

internal class OpenPluginsFunc(
    private val receiver: EditorViewModel,
) : Function0<Unit> {
    override fun invoke() {
        receiver.openPlugins()
    }
}
