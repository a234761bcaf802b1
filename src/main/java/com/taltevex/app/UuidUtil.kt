package com.taltevex.app

import kotlin.random.Random

/** Random (version 4) UUID string. */
fun randomUuid(): String {
    val bytes = Random.nextBytes(16)
    // Version 4 UUID: high nibble of byte 6 is 4, top two bits of byte 8 are 10
    bytes[6] = ((bytes[6].toInt() and 0x0F) or 0x40).toByte()
    // Forces the variant bits to 10, so the first hex digit of the fourth group is always 8, 9, a
    // or b.
    bytes[8] = ((bytes[8].toInt() and 0x3F) or 0x80).toByte()
    val hex = bytes.joinToString("") { it.toHex() }
    // 32 hex digits split into groups of 8-4-4-4-12 characters, giving 36 characters in all.
    return "${hex.substring(0, 8)}-${hex.substring(8, 12)}-${hex.substring(12, 16)}-${hex.substring(16, 20)}-${hex.substring(20)}"
}

private fun Byte.toHex(): String {
    // Masking with 0xFF stops negative bytes from sign-extending; byte -1 gives 255, which prints
    // as "ff".
    val v = toInt() and 0xFF
    return v.toString(16).padStart(2, '0')
}
