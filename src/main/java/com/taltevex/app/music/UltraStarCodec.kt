package com.taltevex.app.music

import com.taltevex.app.model.UltraStarDocument
import okio.ByteString.Companion.decodeBase64
import okio.ByteString.Companion.toByteString

/* Reading and writing of UltraStar `.txt` files. */

private const val MAX_DOCUMENT_BYTES = 4 * 1024 * 1024

/**
 * Parses [bytes] into a song, retaining the decoded text, its encoding and
 * the exact source bytes (as Base64).
 */
fun parseUltraStar(bytes: ByteArray): UltraStarSong {
    // Bounds the size before decoding and before the Base64 copy kept in the document.
    require(bytes.size <= MAX_DOCUMENT_BYTES) {
        "UltraStar documents are limited to 4 MB."
    }
    val (text, encoding) = decodeText(bytes)
    val song = parseSong(text)
    return song.copy(
        document = UltraStarDocument(
            text = text,
            encoding = encoding,
            originalBytes = bytes.toByteString().base64(),
        ),
    )
}

/**
 * The bytes that encode [text] for saving. The retained source bytes are used
 * verbatim when [text] is exactly the document's text; they must decode from
 * Base64 and still decode to that text, otherwise saving fails. Any other text
 * is written in the normalized encoding.
 */
fun toBytes(text: String, document: UltraStarDocument?): ByteArray {
    val source = document?.originalBytes
    // Only an unchanged text may reuse the source bytes; any edit is re-encoded.
    if (document != null && text == document.text && source != null) {
        val bytes = source.decodeBase64()?.toByteArray()
            ?: error(
                "The retained UltraStar source bytes are invalid. " +
                    "Export a Taltevex project to keep the editable data."
            )
        // The decoded bytes are checked again, since the stored Base64 may not be the bytes the
        // text came from.
        require(bytes.size <= MAX_DOCUMENT_BYTES &&
            decodeText(bytes).first == document.text
        ) {
            "The retained UltraStar bytes do not match the source text. " +
                "Export a Taltevex project to keep the editable data."
        }
        return bytes
    }
    // Edited text is written in the normalized encoding, not the one it was read in.
    return normalizeEncoding(text).encodeToByteArray()
}
