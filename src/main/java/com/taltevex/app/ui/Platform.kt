package com.taltevex.app.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.DialogProperties

/**
 * Always true on this platform.
 */
val isEnabled: Boolean = true

fun createOverlayConfig(
    hasScroll: Boolean,
    overlayImage: Color?,
    enableControls: Boolean,
): DialogProperties = if (overlayImage == null) {
    // Without an overlay image, only scrolling is set and everything else keeps its defaults.
    DialogProperties(usePlatformDefaultWidth = hasScroll)
} else {
    // Zoom and overlay selection are on exactly when controls are off.
    DialogProperties(
        dismissOnBackPress = !enableControls,
        usePlatformDefaultWidth = hasScroll,
        scrimColor = overlayImage,
        dismissOnClickOutside = !enableControls,
    )
}

// tree overlays are switched on by a JVM system property
val isTreeOverlayEnabled: Boolean
    get() = System.getProperty("taltevex.overlays") == "tree"

// scene asking stays on unless the JVM system property is set to "off"
val isSceneAskEnabled: Boolean
    get() = System.getProperty("taltevex.scene.ask") != "off"
