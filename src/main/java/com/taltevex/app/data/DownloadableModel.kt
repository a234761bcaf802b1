package com.taltevex.app.data

data class DownloadableModel(
    val id: String,
    val kind: ModelTask,
    val title: String,
    val detail: String,
    /** The primary file; [extra] lists the others. */
    val file: String,
    val bytes: Long,
    private val sha256: String,
    /** The upstream source; blank when there is none. */
    private val upstream: String,
    val licence: String,
    val paid: Boolean = false,
    val runner: String = "",
    val requires: List<String> = emptyList(),
    /** Files beyond [file]. */
    private val extra: List<PluginPart> = emptyList(),
    val encryptedOnly: Boolean = false,
    /** Chosen when the user has picked no model of its kind. */
    val default: Boolean = false,
) {
    /** The catalogue names the same fields task, description, url, origin and parts. */
    constructor(
        id: String, task: ModelTask, title: String, description: String, file: String, bytes: Long, sha256: String,
        url: String, origin: String, default: Boolean = false, paid: Boolean = false, runner: String = "",
        requires: List<String> = emptyList(), parts: List<PluginPart> = emptyList(), encryptedOnly: Boolean = false,
    ) : this(id, task, title, description, file, bytes, sha256, url, origin, paid, runner, requires, parts, encryptedOnly, default)

    /**
     * Every file this model is made of, primary first. The primary's size is [bytes] minus
     * the sizes of the side files; a blank upstream is passed on as null.
     */
    val parts: List<PluginPart>
        get() {
            // Example: with bytes 1000 and side files of 300 and 200, the primary part gets 500.
            val sideBytes = extra.sumOf { it.bytes }
            // The primary part comes first in the list.
            return listOf(
                PluginPart(
                    file,
                    bytes - sideBytes,
                    sha256,
                    upstream.ifBlank { null },
                ),
            ) + extra
        }

    /**
     * The file of the part whose name, after [stripHashSuffix], ends in "-[suffix].onnx".
     * Fails, naming the missing part, when there is none.
     */
    fun findModelFile(suffix: String): String =
        parts.firstOrNull { it.file.stripHashSuffix().endsWith("-$suffix.onnx") }?.file
            ?: error("$title lacks its $suffix file: update Taltevex, or download $title again (Plugins).")
}
