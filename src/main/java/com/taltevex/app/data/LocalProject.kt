package com.taltevex.app.data

import com.taltevex.app.model.Note
import com.taltevex.app.model.NoteWorkspace
import com.taltevex.app.model.SongTrack
import com.taltevex.app.model.UltraStarDocument
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** A locally stored project: notes, backing and publishing metadata. */
@Serializable
data class LocalProject(
  val id: String,
  val title: String,
  val artist: String = "",
  val description: String? = null,
  val bpm: Double? = null,
  val beatsPerBar: Int? = null,
  val gridOffset: Double? = null,
  val beats: List<Double>? = null,
  val notes: List<Note> = emptyList(),
  val settings: JsonObject = JsonObject(emptyMap()),
  val laneOrder: List<String>? = null,

  val backing: String,
  val backingName: String? = null,
  val length: Double? = null,
  val tracks: List<LocalTrack> = emptyList(),

  val createdAt: Long = 0,
  val updatedAt: Long = 0,

  val publishedId: String? = null,
  val publishedAt: Long? = null,
  val publishedFingerprint: String? = null,

  val workspaces: List<NoteWorkspace> = emptyList(),
  val activeWorkspaceId: String? = null,
  val ultraStar: UltraStarDocument? = null,
  val assets: List<KaraokeAsset> = emptyList(),
  val editorRevision: String? = null,
  val performanceKey: String? = null,
  val sourceDraftId: String? = null,
  val builtIn: String? = null,
) {
  /** True when the project has no backing. */
  val notesOnly: Boolean get() = backing.isEmpty()
}

/** A project's audio or stem track; the project's tracks are the song's tracks. */
typealias LocalTrack = SongTrack
