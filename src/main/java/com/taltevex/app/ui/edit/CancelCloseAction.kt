/*
 * Wraps the tabs' close cancellation as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class CancelCloseAction(private val tabs: EditorTabs) : () -> Unit {
    override fun invoke() = tabs.cancelClose()
}
