/*
 * Keeps a StageLayout in a MutableStateFlow. At construction it is loaded from layout.json, or set
 * to a default StageLayout when reading fails. Each setter copies the current value with some
 * fields changed and passes it to save. save publishes the new value to collectors of layout and
 * then rewrites the whole file. Per-song maps use a song key, and "~guest" is a special key for a
 * vocal range that is not yet tied to any song.
 */
package com.taltevex.app.data

import com.taltevex.app.music.VocalRange
import com.taltevex.app.ui.ThemeLook
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okio.FileSystem
import okio.Path
import okio.buffer

/**
 * Owns the stage's saved layout: levels, toggles, zoom, and the per-song memory
 * (scene / range / video export choices), persisted to `layout.json`.
 */
class StageLayoutStore(dataDir: Path) {
    private val fileSystem = FileSystem.SYSTEM
    private val layoutFile = dataDir / "layout.json"

    /**
     * The file is read synchronously in the constructor. A missing file, an I/O error or a decode
     * error all fall back to the defaults.
     */
    private val layoutState =
        MutableStateFlow(
            runCatching {
                fileSystem
                    .source(layoutFile)
                    .buffer()
                    .use { appJson.decodeFromString(StageLayout.serializer(), it.readUtf8()) }
            }.getOrNull() ?: StageLayout(),
        )
    val layout: StateFlow<StageLayout> = layoutState.asStateFlow()

    fun setLevel(
        inst: Boolean,
        value: Float?,
    ) {
        val l = layoutState.value
        save(if (inst) l.copy(instLevel = value) else l.copy(vocalLevel = value))
    }

    fun setMuted(muted: Boolean) = save(layoutState.value.copy(muted = muted))

    fun setFlipped(flipped: Boolean) = save(layoutState.value.copy(flipped = flipped))

    fun setAutoScroll(autoScroll: Boolean) = save(layoutState.value.copy(autoScroll = autoScroll))

    fun setZoom(zoom: Float) = save(layoutState.value.copy(zoom = zoom))

    /**
     * The enum's name string is stored, not the enum itself.
     */
    fun setRenderMode(mode: ModelCategory) = save(layoutState.value.copy(renderMode = mode.name))

    fun setTempo(value: Float?) = save(layoutState.value.copy(tempo = value))

    fun setGuideEnabled(enabled: Boolean) = save(layoutState.value.copy(guideEnabled = enabled))

    /** Keeps the stage's split: [stacked] for the portrait one, else the landscape one; null goes back to the default. */
    fun setSplit(
        stacked: Boolean,
        share: Float?,
    ) = save(if (stacked) layoutState.value.copy(stacked = share) else layoutState.value.copy(side = share))

    fun putScene(
        songKey: String,
        scene: String,
        setActive: Boolean,
    ) {
        val l = layoutState.value
        // Re-inserting moves the song to the end; only the 2000 most recent entries are kept.
        val scenes = (l.scenes - songKey + (songKey to scene)).entries.toList().takeLast(2000)
        save(
            l.copy(
                scenes = scenes.associate { it.key to it.value },
                scene = if (setActive) scene else l.scene,
            ),
        )
    }

    fun addRangeCheck(
        songKey: String,
        status: String,
    ) = save(layoutState.value.copy(rangeChecks = layoutState.value.rangeChecks + (songKey to status)))

    /**
     * The song is flagged as unsent unless the key is "~guest". A guest range only gets a real key
     * later, through renameGuestRange.
     */
    fun addUnsentRange(
        songKey: String,
        range: VocalRange,
    ) = save(
        layoutState.value.copy(
            vocalRanges = layoutState.value.vocalRanges + (songKey to range),
            unsentRanges = if (songKey == "~guest") {
                layoutState.value.unsentRanges
            } else {
                layoutState.value.unsentRanges + songKey
            },
        ),
    )

    /**
     * This stores the range and clears the unsent flag, so the range counts as already in sync.
     */
    fun assignRange(
        songKey: String,
        range: VocalRange,
    ) = save(
        layoutState.value.copy(
            vocalRanges = layoutState.value.vocalRanges + (songKey to range),
            unsentRanges = layoutState.value.unsentRanges - songKey,
        ),
    )

    fun markRangeSent(
        songKey: String,
        range: VocalRange,
    ) {
        // The flag is cleared only if the stored range still equals the one that was sent. For
        // example, if A is sent and B is then stored, markRangeSent(A) returns here and B stays
        // unsent.
        if (layoutState.value.vocalRanges[songKey] != range) {
            return
        }
        // This skips a file rewrite when the song is already marked as sent.
        if (songKey !in layoutState.value.unsentRanges) {
            return
        }
        save(layoutState.value.copy(unsentRanges = layoutState.value.unsentRanges - songKey))
    }

    /**
     * The guest range moves to songKey only if songKey has no range yet. Otherwise the guest entry
     * stays. The moved range is not added to unsentRanges.
     */
    fun renameGuestRange(songKey: String) {
        val vocalRanges = layoutState.value.vocalRanges
        val range = vocalRanges["~guest"] ?: return
        if (songKey == "~guest" || vocalRanges[songKey] != null) {
            return
        }
        save(
            layoutState.value.copy(
                vocalRanges = (vocalRanges - "~guest") + (songKey to range),
            ),
        )
    }

    fun putVideoExport(
        songKey: String,
        choices: VideoExportChoices,
    ) = save(layoutState.value.copy(videoExport = layoutState.value.videoExport + (songKey to choices)))

    fun setLook(look: ThemeLook) = save(layoutState.value.copy(look = look))

    fun setHitsWidth(width: Float?) = save(layoutState.value.copy(hitsWidth = width))

    fun setHitsOpen(open: Boolean) = save(layoutState.value.copy(hitsOpen = open))

    fun setFadeSettings(
        fadeEnabled: Boolean,
        fadeSeconds: Float,
    ) = save(
        layoutState.value.copy(
            fadeEnabled = fadeEnabled,
            fadeSeconds = fadeSeconds,
        ),
    )

    fun updateLastChoices(transform: (ModelChoices) -> ModelChoices) =
        save(layoutState.value.copy(lastChoices = transform(layoutState.value.lastChoices)))

    private fun save(value: StageLayout) {
        // State is published before the write, so collectors see the change even when the write
        // then fails silently.
        layoutState.value = value
        runCatching {
            // This creates the data directory on the first save if it does not exist.
            layoutFile.parent?.let { fileSystem.createDirectories(it) }
            fileSystem
                .sink(layoutFile)
                .buffer()
                .use { it.writeUtf8(appJson.encodeToString(StageLayout.serializer(), value)) }
        }
    }
}
