/*
 * Translates a Compose key event into a key code taken from a fixed table of physical key
 * positions, so letters and digits keep the same code whatever the keyboard layout. The table is
 * built by zipping a list of scancodes with a list of Key values. On Windows the AWT event's
 * private scancode field is looked up in that table. On other non-mac systems the rawCode field is
 * looked up in a copy whose keys are shifted up by 8.
 */
package com.taltevex.app.ui

import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import java.awt.event.KeyEvent
import java.lang.reflect.Field
import java.util.Locale

/**
 * Maps a key event to a layout-independent key code from its physical scancode, falling back to
 * keyEvent.key whenever that cannot be done.
 */
object KeyCodeMapper {
    /**
     * If the property is null, the empty string matches neither "mac" nor "win", so the rawCode
     * path is taken.
     */
    private val osName =
        (System.getProperty("os.name") ?: "").lowercase(Locale.ROOT)

    /**
     * This is null when the field cannot be found or made accessible, and getKeyCode then treats
     * the code as 0.
     */
    private val rawCodeField = findKeyEventField("rawCode")
    private val scancodeField = findKeyEventField("scancode")

    /**
     * The entries are paired with the scancodes by position, so both lists must keep the same
     * order and length.
     */
    private val keyCodeEntries: List<Key> = listOf(
        Key.One, Key.Two, Key.Three, Key.Four,
        Key.Five, Key.Six, Key.Seven, Key.Eight,
        Key.Nine, Key.Zero, Key.Minus, Key.Equals,
        Key.Q, Key.W,
        Key.E, Key.R, Key.T, Key.Y,
        Key.U, Key.I, Key.O, Key.P,
        Key.LeftBracket, Key.RightBracket,
        Key.A, Key.S, Key.D, Key.F,
        Key.G, Key.H, Key.J, Key.K,
        Key.L, Key.Semicolon,
        Key.Apostrophe, Key.Z, Key.X, Key.C,
        Key.V,
        Key.B, Key.N, Key.M, Key.Comma,
        Key.Period, Key.Slash
    )

    /**
     * For example, 2 pairs with Key.One, 16 with Key.Q and 30 with Key.A.
     */
    private val rawCodeToKeyCode: Map<Int, Key> = listOf(
        2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
        16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
        30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40,
        44, 45, 46, 47, 48, 49, 50, 51, 52, 53
    ).zip(keyCodeEntries).toMap()

    // Outside Windows the raw codes are the same scancodes shifted by 8.
    private val adjustedKeyCodeMap: Map<Int, Key> =
        rawCodeToKeyCode.entries.associate { (rawCode, keyCode) -> (rawCode + 8) to keyCode }

    /**
     * runCatching turns any reflection failure into null.
     */
    private fun findKeyEventField(name: String): Field? = runCatching {
        KeyEvent::class.java.getDeclaredField(name).apply { isAccessible = true }
    }.getOrNull()

    fun getKeyCode(keyEvent: androidx.compose.ui.input.key.KeyEvent): Long {
        val awtKeyEvent = keyEvent.awtEventOrNull ?: return keyEvent.key.keyCode
        if (osName.contains("mac")) return keyEvent.key.keyCode
        val (fieldMap, scanCode) = if (osName.contains("win")) {
            rawCodeToKeyCode to (scancodeField?.getLong(awtKeyEvent) ?: 0L)
        } else {
            adjustedKeyCodeMap to (rawCodeField?.getLong(awtKeyEvent) ?: 0L)
        }
        // A zero code, including one from a missing field, falls back to the logical key.
        if (scanCode == 0L) return keyEvent.key.keyCode
        // On non-Windows systems a rawCode of 38 becomes table key 38, which maps to Key.A; codes
        // not in the table fall back.
        val mappedKeyCode = fieldMap[scanCode.toInt()]
        return mappedKeyCode?.keyCode ?: keyEvent.key.keyCode
    }
}
