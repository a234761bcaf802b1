package com.taltevex.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.rememberUpdatedState

// Owner under which space-key handlers are registered.
val LocalSpaceOwner =
    compositionLocalOf<Any> {
        Absent
    }

// Priority offset added to handlers registered below this point.
val LocalKeyExtraOffset =
    compositionLocalOf {
        0
    }

// Registers onPress as a space-key handler for the current owner while composed.
@Composable
fun SpacePlaysAndPauses(
    forDialog: Boolean = false,
    onPress: () -> Boolean,
) {
    // Keeps the registered action stable while still calling the latest onPress.
    val onPressState = rememberUpdatedState(onPress)
    val owner = LocalSpaceOwner.current
    val extraOffset = LocalKeyExtraOffset.current
    // Dialog handlers get one more than the surrounding offset, e.g. 2 becomes 3, so they outrank
    // page handlers.
    val order = if (forDialog) extraOffset + 1 else extraOffset
    // Re-registers under the new owner or order; the old action is removed on dispose first.
    DisposableEffect(owner, order) {
        val action: () -> Boolean = { onPressState.value() }
        PressRegistry.register(action, owner, order)
        onDispose {
            PressRegistry.unregister(action, owner)
        }
    }
}
