package com.taltevex.app.data

import okio.Path

enum class ProjectFileKind(val extension: String) {
    Draft("hitnotadraft"),
    Published("taltevex");

    // Replaces any known project extension with this kind's one.
    fun withExtension(path: Path): Path {
        // The extension check ignores case, so "Song.TALTEVEX" is returned unchanged for Published.
        if (path.name.endsWith(".$extension", ignoreCase = true)) return path
        // Draft is checked before Published, so "x.hitnotadraft" loses ".hitnotadraft" and never
        // just ".taltevex".
        val current = entries.firstOrNull { path.name.endsWith(".${it.extension}", ignoreCase = true) }
        val base = current?.let { path.name.dropLast(it.extension.length + 1) } ?: path.name
        // A path with no parent throws here.
        return path.parent!!.resolve("$base.$extension")
    }

    companion object {
        val extensions = entries.map { ".${it.extension}" }
        fun hasKnownExtension(name: String) = extensions.any { name.endsWith(it, ignoreCase = true) }
    }
}
