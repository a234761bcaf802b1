/*
 * Turns a shortcut sign that uses Mac symbols into the text shown on the current platform.
 */
package com.taltevex.app.ui

fun formatShortcut(sign: String, isMac: Boolean = isMacOs()): String {
    if (isMac) return sign
    // The modifiers always come out in the order Ctrl, Shift, Alt, whatever order they have in the
    // sign.
    val modifiers = buildList {
        if ('⌘' in sign) add("Ctrl")
        if ('⇧' in sign) add("Shift")
        if ('⌥' in sign) add("Alt")
    }
    // For example, "⌘⇧S" gives the modifiers Ctrl and Shift and leaves "S", which joins to
    // "Ctrl+Shift+S".
    return (modifiers + sign.filterNot { it == '⌘' || it == '⇧' || it == '⌥' }).joinToString("+")
}
