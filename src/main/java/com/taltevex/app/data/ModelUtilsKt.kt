package com.taltevex.app.data

/** Drops a `.hnm` suffix and a hex suffix after `.onnx` from a file name. */
fun stripHashSuffix(name: String): String = name.removeSuffix(".hnm").replace(Regex("""(\.onnx)-[0-9a-f]+$"""), "$1")

@JvmName("stripHashSuffixOf")
fun String.stripHashSuffix(): String = stripHashSuffix(this)

/** The runner ids the app knows. */
val knownModelIds: Set<String> = setOf(
    "htdemucs", "mdx", "whisper", "some", "game", "rmvpe", "rosvot", "yourmt3", "melroformer", "ctc-en",
)

/**
 * Appends alignEn and game; because distinctBy keeps the first entry per id, a discovered entry
 * with the same id wins over the built-in one.
 */
fun withBuiltInModels(disc: List<DownloadableModel>): List<DownloadableModel> {
    val explicit = disc + listOf(ModelCatalog.alignEn, ModelCatalog.game)
    return explicit
        .distinctBy { it.id }
        .map { def ->
            if (def.id != ModelCatalog.game.id) {
                return@map def
            }
            // Whichever game entry survived, it is forced to be default and encrypted-only.
            def.copy(default = true, encryptedOnly = true)
        }
}

/** Whether an encrypted-only model has every part stored as `.hnm`; other models always are. */
fun isComplete(spec: DownloadableModel): Boolean {
    // Only encrypted-only models are checked part by part.
    if (!spec.encryptedOnly) {
        return true
    }
    // With no parts, all() is true, so such a model counts as complete.
    return spec.parts.all { it.file.endsWith(".hnm") }
}

/**
 * Keeps the known state of a model whose parts did not change and which is complete,
 * unless that state is missing or [DownloadState.Missing]; otherwise asks [fallback].
 */
fun resolveState(
    prev: DownloadableModel?,
    updated: DownloadableModel,
    preserved: DownloadState?,
    fallback: () -> DownloadState,
): DownloadState {
    // A change in the parts list, or a null prev, means the stored state may describe different
    // files, so it is recomputed.
    if (prev?.parts != updated.parts || !isComplete(updated)) {
        return fallback()
    }
    // Missing is not trusted as kept state, since the files may have appeared; it is recomputed
    // too.
    return preserved?.takeUnless { it is DownloadState.Missing }
        ?: fallback()
}
