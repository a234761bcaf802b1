package com.taltevex.app.data

import com.taltevex.app.music.parseSong
import kotlinx.coroutines.CoroutineScope
import okio.Path

/** Coroutine body that parses song text and imports it as a project, yielding the new project's id. */
internal class ImportProjectLambda(
    private val projects: LocalProjects,
    private val path: Path,
    private val bytes: ByteArray,
    private val target: Path,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        // decodeToString reads the bytes as UTF-8, replacing malformed sequences rather than
        // failing.
        val song = parseSong(bytes.decodeToString())
        // Only the project's id is returned; the second value of importProject's pair is dropped.
        return projects.importProject(path, song, target).first.id
    }
}
