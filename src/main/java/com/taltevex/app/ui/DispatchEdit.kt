/*
 * Passes the stored string to onEdit when the mode is EditMode.Edit, and to onOther for every
 * other mode; the scope is unused.
 */
package com.taltevex.app.ui

import com.taltevex.app.data.EditMode
import kotlinx.coroutines.CoroutineScope

internal class DispatchEdit(
    private val mode: EditMode,
    private val onEdit: (String) -> Unit,
    private val value: String,
    private val onOther: (String) -> Unit,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (mode == EditMode.Edit) {
            onEdit(value)
        } else {
            onOther(value)
        }
    }
}
