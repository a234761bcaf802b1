/*
 * Derives a salted SHA-256 identity of the form "hpc1_<salt>_<hash>" from a project's content, and
 * checks existing identities against it. The content proof comes from buildContentProof, which
 * cleans notes with sanitizeNotes, hashes each workspace's notes with notesHash and fixes the
 * order of tracks and workspaces. contentHash then feeds the proof to hashParts. createIdentity
 * picks a fresh random salt, while verifyIdentity reuses the salt already inside the identity so
 * the same content gives the same string again.
 */
package com.taltevex.app.data

import com.taltevex.app.model.Note
import com.taltevex.app.model.NoteWorkspace
import com.taltevex.app.model.normalizeWorkspaces
import okio.Buffer
import okio.ByteString
import okio.ByteString.Companion.toByteString

object ProjectIdentity {
    /**
     * The 22-character group holds 16 salt bytes and the 43-character group holds a 32-byte
     * SHA-256, both as unpadded base64url.
     */
    private val IDENTITY_PATTERN = Regex("""hpc1_([A-Za-z0-9_-]{22})_([A-Za-z0-9_-]{43})""")

    // Encodes the raw IEEE-754 bits as 16 hex digits; negative zero is folded into zero.
    private fun doubleHex(value: Double): String {
        // NaN and infinities throw, so they never reach a hash.
        if (!value.isFinite()) throw DataException("Invalid project timing.")
        val safe = if (value == 0.0) 0.0 else value
        // toULong keeps the sign bit as a plain digit; for example 1.0 gives "3ff0000000000000".
        return safe.toBits().toULong().toString(16).padStart(16, '0')
    }

    // Length-prefixed, newline-separated parts hashed with SHA-256.
    private fun hashParts(parts: List<String>): ByteString {
        val buffer = Buffer()
        parts.forEach { part ->
            val bytes = part.encodeToByteArray()
            // The prefix counts UTF-8 bytes, so ["ab","c"] writes "2:ab\n1:c\n" and ["a","bc"]
            // writes "1:a\n2:bc\n", and the two never hash alike.
            buffer.writeUtf8("${bytes.size}:")
            buffer.write(bytes)
            buffer.writeByte('\n'.code)
        }
        return buffer.readByteString().sha256()
    }

    /**
     * A note with an ultraStarLine in 0..500000 may start as early as -86400 with zero duration;
     * any other note is clamped to start ≥ 0 and last ≥ 0.01. The sort is stable, so notes with
     * equal starts keep their input order.
     */
    fun sanitizeNotes(notes: List<Note>): List<Note> = notes
        .filter { it.start.isFinite() && it.duration.isFinite() }
        .map { note ->
            val ultraStarLine = note.ultraStarLine?.takeIf { it in 0..500_000 }
            val floor = if (ultraStarLine == null) 0.0 else -86_400.0
            note.copy(
                start = note.start.coerceAtLeast(floor),
                duration = note.duration.coerceAtLeast(if (ultraStarLine == null) 0.01 else 0.0),
                lyric = note.lyric?.takeIf { it.isNotEmpty() },
                lyricLineStart = note.lyricLineStart?.takeIf { it },
                type = note.type?.takeIf { it.length == 1 && it[0].code in '!'.code..'~'.code && it !in listOf("#", "-", "P", "E", "B") },
                ultraStarLine = ultraStarLine
            )
        }
        .sortedBy { it.start }

    fun sanitizeWorkspaces(project: LocalProject): List<NoteWorkspace> =
        normalizeWorkspaces(project.workspaces, project.notes)
        .map { workspace ->
            workspace.copy(notes = sanitizeNotes(workspace.notes))
        }

    fun notesHash(notes: List<Note>): String {
        // Sanitizing first makes lists that differ only in dropped or clamped values hash the
        // same.
        val normalized = sanitizeNotes(notes)
        return hashParts(buildList {
            add("taltevex-notes-v1")
            add(normalized.size.toString())
            normalized.forEach { note ->
                add(doubleHex(note.start))
                add(doubleHex(note.duration))
                add(note.midi.toString())
                add(note.lyric ?: "")
                add(if (note.lyricLineStart == true) "1" else "0")
                add(note.type ?: ":")
                add(note.ultraStarLine?.toString() ?: "~")
            }
        }).hex()
    }

    fun buildContentProof(
        project: LocalProject,
        backing: ProjectFileDigest?,
        tracks: List<IdentityAudio>
    ): ProjectContentProof {
        // A bpm outside (0, 1000) becomes null and is hashed as "~".
        val bpm = project.bpm?.takeIf { it > 0.0 && it < 1_000.0 }?.let(::doubleHex)
        // A missing value becomes 4, and 20 is clamped to 16.
        val beatsPerBar = (project.beatsPerBar ?: 4).coerceIn(1, 16)
        val gridOffset = doubleHex((project.gridOffset ?: 0.0).coerceAtLeast(0.0))
        val beats = LocalProjects.normalizeBeats(project.beats)?.map { doubleHex(it.toDouble()) }
        return ProjectContentProof(
            backing = backing,
            tracks = tracks.sortedWith(compareBy<IdentityAudio> { it.kind }.thenBy { it.sha256 }.thenBy { it.size }),
            bpm = bpm,
            beatsPerBar = beatsPerBar,
            gridOffset = gridOffset,
            beats = beats,
            workspaces = sanitizeWorkspaces(project).map { IdentityPart(it.id, it.name, notesHash(it.notes)) }.sortedBy { it.id }
        )
    }

    private fun contentHash(content: ProjectContentProof, salt: String): String = hashParts(buildList {
        add("taltevex-project-content-v1")
        // Because the salt is hashed, the same content under two salts gives unrelated hashes.
        add(salt)
        add(content.backing?.sha256 ?: "~")
        add(content.backing?.size?.toString() ?: "~")
        // The counts written before each list separate the sections of variable length.
        add(content.tracks.size.toString())
        content.tracks.forEach { track ->
            add(track.kind)
            add(track.sha256)
            add(track.size.toString())
        }
        add(content.bpm ?: "~")
        add(content.beatsPerBar.toString())
        add(content.gridOffset)
        add(content.beats?.size?.toString() ?: "~")
        content.beats?.forEach(::add)
        add(content.workspaces.size.toString())
        content.workspaces.forEach { workspace ->
            add(workspace.id)
            add(workspace.name)
            add(workspace.notesHash)
        }
    }).base64Url().trimEnd('=')

    fun createIdentity(content: ProjectContentProof): String {
        // 16 random bytes give a 22-character salt that matches IDENTITY_PATTERN.
        val salt = ProjectCrypto.randomBytes(16).toByteString().base64Url().trimEnd('=')
        return identityFor(content, salt)
    }

    private fun identityFor(content: ProjectContentProof, salt: String): String =
        "hpc1_${salt}_${contentHash(content, salt)}"

    fun verifyIdentity(identity: String, content: ProjectContentProof): String {
        val match = IDENTITY_PATTERN.matchEntire(identity)
        // Only strings starting with "hpc" are held to the current format; all other strings take
        // the legacy path.
        if (identity.startsWith("hpc") && match == null) throw DataException("Unsupported or invalid project identity.")
        // Identities without the current format derive a stable salt from the old identity string.
        val salt = match?.groupValues?.get(1)
            ?: "taltevex-legacy-identity-v1\n$identity".encodeToByteArray().toByteString().sha256().substring(0, 16).base64Url().trimEnd('=')
        // A legacy identity is never compared with the content. Its canonical hpc1 form is
        // returned instead, while a current identity that matches comes back equal to the input.
        val canonical = identityFor(content, salt)
        if (match != null && canonical != identity) {
            throw DataException("This project's audio, notes or lyrics do not match its published identity. Create a new draft and publish it again.")
        }
        return canonical
    }
}
