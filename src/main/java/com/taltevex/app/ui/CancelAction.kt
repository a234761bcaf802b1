/*
 * Turns cancelling separation on this controller into a callback that takes no arguments.
 */
package com.taltevex.app.ui

import com.taltevex.app.SeparationController

internal fun SeparationController.cancelAction(): () -> Unit = {
    cancelSeparation()
}
