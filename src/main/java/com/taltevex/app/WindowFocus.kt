/*
 * Un-minimizes, shows and raises a window on the Swing event thread, then raises and focuses the
 * deepest showing modal dialog it owns. On macOS it can register a reopen listener, and closing
 * the returned handle removes it.
 */
package com.taltevex.app

import java.awt.Desktop
import java.awt.Dialog
import java.awt.Frame
import java.awt.Window
import java.awt.desktop.AppReopenedListener
import javax.swing.SwingUtilities

/** Brings the application's existing window to the front. */
object WindowFocus {
    fun bringToFront(window: Window) {
        // Calls from other threads are posted to the event thread and return at once.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater { bringToFront(window) }
            return
        }
        if (!window.isDisplayable) return
        if (window is Frame) {
            // Clearing only the ICONIFIED bit keeps any maximized bits.
            window.extendedState = window.extendedState and Frame.ICONIFIED.inv()
        }
        if (!window.isVisible) window.isVisible = true
        runCatching {
            if (Desktop.isDesktopSupported() &&
                Desktop.getDesktop().isSupported(Desktop.Action.APP_REQUEST_FOREGROUND)
            ) {
                Desktop.getDesktop().requestForeground(true)
            }
        }
        window.toFront()
        findForegroundWindow(window).apply {
            toFront()
            requestFocus()
        }
    }

    /** Listens for app reopen events (macOS only) and calls [present] for each. */
    fun listenForReopen(present: () -> Unit): AutoCloseable {
        val osName = System.getProperty("os.name").orEmpty()
        // Other systems, or those without Desktop support, get a handle that does nothing.
        if (!osName.startsWith("Mac") || !Desktop.isDesktopSupported()) return AutoCloseable {}

        val desktop = Desktop.getDesktop()
        val listener = AppReopenedListener { present() }
        return try {
            desktop.addAppEventListener(listener)
            AutoCloseable { desktop.removeAppEventListener(listener) }
        } catch (e: UnsupportedOperationException) {
            AutoCloseable {}
        }
    }

    private fun findForegroundWindow(root: Window): Window {
        // Recursing into the last showing modal dialog lets a dialog opened from a dialog take the
        // focus.
        val dialog = root.ownedWindows.lastOrNull { it.isShowing && it is Dialog && it.isModal }
        return dialog?.let(::findForegroundWindow) ?: root
    }
}
