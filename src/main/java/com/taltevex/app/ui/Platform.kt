package com.taltevex.app.ui

/**
 * Always true on this platform.
 */
actual val isEnabled: Boolean = true

actual fun createOverlayConfig(
    hasScroll: Boolean,
    overlayImage: androidx.compose.e.i.o?,
    enableControls: Boolean,
): androidx.compose.e.C.j = if (overlayImage == null) {
    // Without an overlay image, only scrolling is set and everything else keeps its defaults.
    androidx.compose.e.C.j(hasScroll = hasScroll)
} else {
    // Zoom and overlay selection are on exactly when controls are off.
    androidx.compose.e.C.j(
        enableZoom = !enableControls,
        hasScroll = hasScroll,
        overlayImage = overlayImage.a(),
        enableOverlaySelection = !enableControls,
    )
}

// tree overlays are switched on by a JVM system property
actual val isTreeOverlayEnabled: Boolean
    get() = System.getProperty("taltevex.overlays") == "tree"

// scene asking stays on unless the JVM system property is set to "off"
actual val isSceneAskEnabled: Boolean
    get() = System.getProperty("taltevex.scene.ask") != "off"
