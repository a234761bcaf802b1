/*
 * Lists the built-in warm-ups, turns each into a string key and back, and resolves a warm-up to a
 * project id. Resolution reuses a project already tagged with the warm-up's key; otherwise it
 * downloads the warm-up's four files, writes them to a staging folder, imports them and loads the
 * result, deleting the staging folder either way.
 */
package com.taltevex.app.data

import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import okio.FileSystem
import okio.Path
import okio.buffer

/** The built-in warm-ups, in order. */
val warmups: List<Warmup> = listOf(
    Warmup(1, "Humming", 41, "Lips closed, a gentle \u201cmm\u201d. Wakes your voice up without any strain."),
    Warmup(2, "Lip trill", 52, "Let your lips bubble on \u201cbrr\u201d. Loosens tension and steadies your breath.", true),
    Warmup(3, "Ma me mi mo mu", 47, "Clear vowels up and down the scale, so every word rings."),
    Warmup(4, "Nay", 50, "A bright \u201cnay\u201d that connects your low and high notes."),
    Warmup(5, "Octave jump", 42, "Leap up an octave on \u201cya\u201d, then come softly back down."),
    Warmup(6, "Staccato", 41, "Short, bouncy \u201cha\u201d notes that wake up your breath support."),
    Warmup(7, "Cool down", 41, "A soft \u201cmm\u201d sliding down, to relax your voice after singing."),
)

/** Built-in key for [warmup]: `warmup-{n}:1`. Parsed back by [fromKey]. */
fun toKey(warmup: Warmup): String = "warmup-${warmup.number}:1"

/**
 * Returns null for a null key, a non-numeric number or a number with no warm-up; the text after
 * ':' is ignored.
 */
fun fromKey(key: String?): Warmup? {
    // For example "warmup-3:1" gives 3, which is "Ma me mi mo mu"; a key without ':' such as
    // "warmup-4" still parses, to 4.
    val number = key?.substringBefore(':')?.removePrefix("warmup-")?.toIntOrNull() ?: return null
    return warmups.find { it.number == number }
}

/**
 * The project id for [warmup]: the existing project whose built-in key is [toKey] of it, or else
 * its `.txt`, `.mp3`, cover `.jpg` and background `.jpg` are fetched with [fetch] (which takes a
 * server-relative path), staged under [directory] and imported.
 */
suspend fun resolveWarmupId(
    warmup: Warmup,
    projects: LocalProjects,
    directory: Path,
    fetch: suspend (String) -> ByteArray,
): String {
    val key = toKey(warmup)
    // Reusing a matching project skips every download.
    projects.listProjects().firstOrNull { it.builtIn == key }?.let { return it.id }

    val base = "warmup-${warmup.number}"
    // All four fetches finish before anything is written, so a failed fetch leaves no staging
    // folder behind.
    val text = fetch("files/warmups/$base.txt")
    val audio = fetch("files/warmups/$base.mp3")
    val cover = fetch("files/warmups/$base.jpg")
    val background = fetch("files/warmups/$base-background.jpg")
    val staging = directory.resolve("warmup-making")
    return withContext(Dispatchers.IO) {
        FileSystem.SYSTEM.createDirectories(staging)
        try {
            val textPath = staging.resolve("$base.txt")
            val audioPath = staging.resolve("$base.mp3")
            val coverPath = staging.resolve("$base.jpg")
            val backgroundPath = staging.resolve("$base-background.jpg")
            FileSystem.SYSTEM.sink(textPath).buffer().use { it.write(text) }
            FileSystem.SYSTEM.sink(audioPath).buffer().use { it.write(audio) }
            FileSystem.SYSTEM.sink(coverPath).buffer().use { it.write(cover) }
            FileSystem.SYSTEM.sink(backgroundPath).buffer().use { it.write(background) }
            // Runs under NonCancellable, so cancelling the caller can't stop this step partway;
            // its result is the new project's id.
            val id = withContext(NonCancellable, ImportProjectLambda(projects, textPath, text, audioPath))
            try {
                projects.importProject(
                    id,
                    warmup.name,
                    "Vocal warm-up",
                    "${warmup.description} Too high or too low? Look for " +
                        "Your range in the Key settings.",
                    mapOf("cover" to coverPath, "background" to backgroundPath),
                )
                // The returned id is the one loadProject reports when given the built-in key.
                projects.loadProject(id, key).id
            } catch (e: Throwable) {
                // On any failure after the id exists, DeleteProjectFiles runs for it without
                // cancellation, then the original error is rethrown.
                withContext(NonCancellable, DeleteProjectFiles(id, projects))
                throw e
            }
        } finally {
            // Runs on success and on failure, including a failed write.
            FileSystem.SYSTEM.deleteRecursively(staging)
        }
    }
}
