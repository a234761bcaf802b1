/*
 * Describes a serializable plugin entry and turns it into a DownloadableModel through model() when
 * its kind names one of four model tasks; optional fields default to false, null or empty lists,
 * so entries without them still decode.
 */
package com.taltevex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class PluginInfo(
    val id: String,
    val kind: String,
    val runner: String,
    val title: String,
    val detail: String,
    val file: String,
    val bytes: Long,
    val sha256: String,
    val licence: String,
    val paid: Boolean = false,
    val upstream: String? = null,
    val requires: List<String> = emptyList(),
    val parts: List<PluginPart> = emptyList(),
    val encryptedOnly: Boolean = false,
) {
    fun model(): DownloadableModel? {
        // Kind must match exactly; any other string, such as "Splitter", makes model() return null
        // rather than throw.
        val task = when (kind) {
            "splitter" -> ModelTask.Splitter
            "lyrics" -> ModelTask.Lyrics
            "alignment" -> ModelTask.Alignment
            "notes" -> ModelTask.Notes
            else -> return null
        }
        // A null upstream becomes an empty string, and parts is passed on as extra.
        return DownloadableModel(
            id = id,
            kind = task,
            title = title,
            detail = detail,
            file = file,
            bytes = bytes,
            sha256 = sha256,
            upstream = upstream.orEmpty(),
            licence = licence,
            paid = paid,
            runner = runner,
            requires = requires,
            extra = parts,
            encryptedOnly = encryptedOnly,
        )
    }
}
