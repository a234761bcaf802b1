/*
 * Decodes raw UltraStar file bytes into text and returns it with the charset's name. The charset
 * comes from a byte-order mark first, then the last #ENCODING header value, and otherwise UTF-8.
 * Any failure throws IllegalStateException through error() with a message meant for the user.
 */
package com.taltevex.app.music

import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import kotlin.text.Charsets

fun decodeText(bytes: ByteArray): Pair<String, String> {
    // Only the header part before the "E" end marker line is searched for #ENCODING
    val beforeNotes = String(bytes, Charsets.ISO_8859_1).let {
        // ISO-8859-1 maps each byte to exactly one char and never fails, so the header can be
        // scanned before the real charset is known; if there is no line holding only "E", the
        // whole text is searched.
        val end = Regex("(?m)^[ \\t]*E[ \\t]*(?:\\r?\\n|\\r|$)").find(it)?.range?.first ?: it.length
        it.substring(0, end)
    }
    // Matches case-insensitively and keeps the last match; a blank value counts as undeclared.
    val declared = Regex("(?im)^[ \\t]*#[ \\t]*ENCODING[ \\t]*:[ \\t]*([^\\r\\n]*)")
        .findAll(beforeNotes).lastOrNull()?.groupValues?.get(1)?.trim()?.takeIf { it.isNotEmpty() }
    val charset = when {
        bytes.size >= 2 && bytes[0] == 0xff.toByte() && bytes[1] == 0xfe.toByte() -> Charsets.UTF_16
        bytes.size >= 2 && bytes[0] == 0xfe.toByte() && bytes[1] == 0xff.toByte() -> Charsets.UTF_16
        bytes.size >= 3 && bytes[0] == 0xef.toByte() && bytes[1] == 0xbb.toByte() && bytes[2] == 0xbf.toByte() -> Charsets.UTF_8
        // A BOM overrides any declared value, and a declared UTF8 or UTF-8 falls through to the
        // UTF-8 default.
        declared != null && !declared.equals("UTF8", true) && !declared.equals("UTF-8", true) ->
            runCatching { Charset.forName(declared) }
                .getOrElse {
                    // Retries Windows code-page aliases, e.g. "CP1252" becomes "windows-1252".
                    runCatching { Charset.forName(declared.replace(Regex("(?i)^CP"), "windows-")) }.getOrElse {
                        error("Unsupported UltraStar encoding “$declared”. Convert this file to UTF-8 first.")
                    }
                }
        else -> Charsets.UTF_8
    }
    // REPORT makes malformed or unmappable bytes throw instead of being silently replaced, so the
    // catch below rejects the whole file.
    val decoder = charset.newDecoder()
        .onMalformedInput(CodingErrorAction.REPORT)
        .onUnmappableCharacter(CodingErrorAction.REPORT)
    val text = try {
        decoder.decode(ByteBuffer.wrap(bytes)).toString()
    } catch (e: Exception) {
        error("The file's text encoding is missing or incorrect. Set #ENCODING or convert it to UTF-8; no data was imported.")
    }
    // The name is the charset's canonical one, e.g. "windows-1252" even when "CP1252" was
    // declared.
    return text to charset.name()
}
