package com.taltevex.app.ui

import androidx.compose.e.k.b.b_2
import androidx.compose.e.k.b.e
import java.awt.event.KeyEvent
import java.lang.reflect.Field
import java.util.Locale

/**
 * Maps a key event to a layout-independent key code from its physical scancode, falling back to
 * e.b(keyEvent) whenever that cannot be done.
 */
object KeyCodeMapper {
    private val osName =
        (System.getProperty("os.name") ?: "").lowercase(Locale.ROOT)

    /**
     * Null when KeyEvent has no such field or it cannot be made accessible; lookups then fall
     * back.
     */
    private val rawCodeField = findKeyEventField("rawCode")
    private val scancodeField = findKeyEventField("scancode")

    private val keyCodeEntries: List<b_2> = listOf(
        b_2.d(b_2.a.f()), b_2.d(b_2.a.g()), b_2.d(b_2.a.h()), b_2.d(b_2.a.i()),
        b_2.d(b_2.a.j()), b_2.d(b_2.a.k()), b_2.d(b_2.a.l()), b_2.d(b_2.a.m()),
        b_2.d(b_2.a.n()), b_2.d(b_2.a.e()), b_2.d(b_2.a.o()), b_2.d(b_2.a.p()),
        b_2.d(b_2.a.G()), b_2.d(b_2.a.M()),
        b_2.d(b_2.a.u()), b_2.d(b_2.a.H()), b_2.d(b_2.a.J()), b_2.d(b_2.a.O()),
        b_2.d(b_2.a.K()), b_2.d(b_2.a.y()), b_2.d(b_2.a.E()), b_2.d(b_2.a.F()),
        b_2.d(b_2.a.ao()), b_2.d(b_2.a.ap()),
        b_2.d(b_2.a.q()), b_2.d(b_2.a.I()), b_2.d(b_2.a.t()), b_2.d(b_2.a.v()),
        b_2.d(b_2.a.w()), b_2.d(b_2.a.x()), b_2.d(b_2.a.z()), b_2.d(b_2.a.A()),
        b_2.d(b_2.a.B()), b_2.d(b_2.a.`as`()),
        b_2.d(b_2.a.at()), b_2.d(b_2.a.P()), b_2.d(b_2.a.N()), b_2.d(b_2.a.s()),
        b_2.d(b_2.a.L()),
        b_2.d(b_2.a.r()), b_2.d(b_2.a.D()), b_2.d(b_2.a.C()), b_2.d(b_2.a.Q()),
        b_2.d(b_2.a.R()), b_2.d(b_2.a.aq())
    )

    /**
     * Pairs each raw code with keyCodeEntries by position, so both lists must keep the same order
     * and length (45 entries); zip silently drops any extra.
     */
    private val rawCodeToKeyCode: Map<Int, b_2> = listOf(
        2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
        16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
        30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40,
        44, 45, 46, 47, 48, 49, 50, 51, 52, 53
    ).zip(keyCodeEntries).toMap()

    // Outside Windows the raw codes are the same scancodes shifted by 8.
    private val adjustedKeyCodeMap: Map<Int, b_2> =
        rawCodeToKeyCode.entries.associate { (rawCode, keyCode) -> (rawCode + 8) to keyCode }

    private fun findKeyEventField(name: String): Field? = runCatching {
        KeyEvent::class.java.getDeclaredField(name).apply { isAccessible = true }
    }.getOrNull()

    /**
     * Order matters: macOS always uses the default code, Windows reads scancode, others read
     * rawCode and use the +8 map.
     */
    fun getKeyCode(keyEvent: Any): Long {
        val awtKeyEvent = androidx.compose.e.c.e.a(keyEvent) ?: return e.b(keyEvent)
        if (osName.contains("mac")) return e.b(keyEvent)
        val (fieldMap, scanCode) = if (osName.contains("win")) {
            rawCodeToKeyCode to (scancodeField?.getLong(awtKeyEvent) ?: 0L)
        } else {
            adjustedKeyCodeMap to (rawCodeField?.getLong(awtKeyEvent) ?: 0L)
        }
        // Zero means the field was missing or unset, so the default code is used.
        if (scanCode == 0L) return e.b(keyEvent)
        // Codes outside the table, such as 28 or 2 + 8 = 10 on Windows, miss and fall back.
        val mappedKeyCode = fieldMap[scanCode.toInt()]
        return mappedKeyCode?.a() ?: e.b(keyEvent)
    }
}
