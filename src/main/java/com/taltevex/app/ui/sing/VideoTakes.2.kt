package com.taltevex.app.ui.sing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okio.FileSystem
import okio.Path
import okio.buffer
import okio.use

/**
 * One device's singings and their optional videos, stored under `device-videos/<device>/singings`.
 *
 * Also holds the observable recording state: the record mode, the video look and position, the
 * active recording, the film clock stretches and the queue of singing folders still to be loaded.
 */
class VideoTakes(
  private val player: PlaybackController?,
  root: Path,
  deviceId: String,
  internal val fileSystem: FileSystem = FileSystem.SYSTEM,
) {
  companion object {
    private val json = Json {
      ignoreUnknownKeys = true
      isLenient = true
    }

    /** Cleanup runs once per process. */
    private var migrationDone = false

    fun deviceDirFor(root: Path, deviceId: String): Path =
      root.resolve("device-videos").resolve(sanitize(deviceId))

    fun sanitizeId(id: String): String = sanitize(id)

    private fun sanitize(id: String): String =
      Regex("[^A-Za-z0-9_-]").replace(id, "_")

    /** Every device's singing folders as (device folder name, singing folder), ordered by timestamp. */
    fun listAllSingings(root: Path, fileSystem: FileSystem = FileSystem.SYSTEM): List<Pair<String, Path>> =
      runCatching {
        val devicesDir = root.resolve("device-videos")
        if (!fileSystem.exists(devicesDir)) {
          emptyList()
        } else {
          fileSystem
            .list(devicesDir)
            .flatMap { device ->
              runCatching {
                fileSystem.list(device.resolve("singings")).mapNotNull { dir ->
                  singingTimestamp(dir, fileSystem)?.let { (device.name to dir) to it }
                }
              }.getOrDefault(emptyList())
            }
            .sortedWith(PairSecondComparator())
            .map { it.first }
        }
      }.getOrDefault(emptyList())

    /** The file's metadata, or null when it is missing or empty. */
    private fun nonEmptyMetadata(path: Path, fileSystem: FileSystem) =
      fileSystem.metadataOrNull(path)?.takeIf { it.size != 0L }

    /** Last modification of the voice file, or null when the folder holds no complete singing. */
    internal fun singingTimestamp(dir: Path, fileSystem: FileSystem): Long? =
      if (nonEmptyMetadata(dir.resolve("singing.json"), fileSystem) == null) {
        null
      } else {
        // A voice file without a modification time still counts, sorting as time 0.
        nonEmptyMetadata(dir.resolve("voice.bin"), fileSystem)?.let { it.lastModifiedAtMillis ?: 0L }
      }

    /** Writes through a temporary file so a failed write never leaves a broken singing.json. */
    internal fun writeSingingJson(dir: Path, singing: Singing, fileSystem: FileSystem) {
      val tmp = dir.resolve("singing.json.tmp")
      try {
        fileSystem.sink(tmp).buffer().use { it.writeUtf8(json.encodeToString(Singing.serializer(), singing)) }
        // The final file is replaced only by a move, so readers see either the old or the new
        // content.
        fileSystem.atomicMove(tmp, dir.resolve("singing.json"))
      } catch (e: Throwable) {
        // The original exception is rethrown after cleanup; a failure to delete the temporary file
        // is ignored.
        runCatching { fileSystem.delete(tmp) }
        throw e
      }
    }

    fun countForDevice(counts: Map<String, Int>, deviceId: String): Int =
      counts[sanitize(deviceId)] ?: 0

    /** The stored singing, or null when it is unreadable or its files are missing. */
    fun readSinging(dir: Path, fileSystem: FileSystem = FileSystem.SYSTEM): Singing? {
      val singing = runCatching {
        val text = fileSystem.source(dir.resolve("singing.json")).buffer().use { it.readUtf8() }
        json.decodeFromString(Singing.serializer(), text)
      }.getOrNull()
      return singing?.takeIf {
        // A singing marked as video without film.mov, or with an empty voice file, is treated as
        // unreadable.
        !(it.video && !fileSystem.exists(dir.resolve("film.mov"))) &&
          nonEmptyMetadata(dir.resolve("voice.bin"), fileSystem) != null
      }
    }

    fun renameStoredSinging(dir: Path, name: String, fileSystem: FileSystem = FileSystem.SYSTEM): Singing? =
      runCatching {
        readSinging(dir, fileSystem)?.copy(name = name)?.also { writeSingingJson(dir, it, fileSystem) }
      }.getOrNull()

    fun directorySize(path: Path, fileSystem: FileSystem = FileSystem.SYSTEM): Long =
      runCatching {
        fileSystem.listRecursively(path).sumOf { file ->
          fileSystem.metadataOrNull(file)?.takeIf { it.isRegularFile }?.size ?: 0L
        }
      }.getOrDefault(0L)

    fun deleteTree(path: Path, fileSystem: FileSystem = FileSystem.SYSTEM) {
      runCatching { fileSystem.deleteRecursively(path) }
    }

    /** Null for singings without video. */
    suspend fun loadVoiceBytes(
      dir: Path,
      singing: Singing,
      player: PlaybackController?,
      fileSystem: FileSystem = FileSystem.SYSTEM,
    ): ByteArray? {
      if (!singing.video) return null
      return withContext(Dispatchers.Default, PosterCacheLambda(dir, singing, fileSystem, player))
    }

    fun deleteDevice(root: Path, deviceId: String, fileSystem: FileSystem) {
      runCatching { fileSystem.deleteRecursively(deviceDirFor(root, deviceId)) }
    }

    /** Moves complete singings to [toRoot], renaming device folders through [deviceIds]; existing targets are kept. */
    fun moveDevices(
      fromRoot: Path,
      toRoot: Path,
      deviceIds: Map<String, String>,
      fileSystem: FileSystem = FileSystem.SYSTEM,
    ) {
      val devicesDir = fromRoot.resolve("device-videos")
      for (device in runCatching { fileSystem.list(devicesDir) }.getOrDefault(emptyList())) {
        val oldSingings = device.resolve("singings")
        if (fileSystem.metadataOrNull(oldSingings)?.isDirectory == true) {
          val newSingings = deviceDirFor(toRoot, deviceIds[device.name] ?: device.name).resolve("singings")
          for (dir in runCatching { fileSystem.list(oldSingings) }.getOrDefault(emptyList())) {
            runCatching {
              // Only folders holding a non-empty singing.json are moved, and an existing target
              // folder of the same name is never overwritten; skipped folders stay at the source.
              if (nonEmptyMetadata(dir.resolve("singing.json"), fileSystem) != null &&
                !fileSystem.exists(newSingings.resolve(dir.name))
              ) {
                fileSystem.createDirectories(newSingings)
                fileSystem.atomicMove(dir, newSingings.resolve(dir.name))
              }
            }
          }
          runCatching {
            // The old folders are removed only when empty, so anything not moved is kept.
            if (fileSystem.list(oldSingings).isEmpty()) {
              fileSystem.delete(oldSingings)
              if (fileSystem.list(device).isEmpty()) {
                fileSystem.delete(device)
              }
            }
          }
        }
      }
    }

    fun cleanUpOnce(root: Path, fileSystem: FileSystem) {
      if (migrationDone) return
      // The flag is set before cleaning, so a failing cleanup is not retried in this process.
      migrationDone = true
      cleanUp(root, fileSystem)
    }

    /** Removes everything but complete singings from the device folders, then empty folders. */
    private fun cleanUp(root: Path, fileSystem: FileSystem) {
      val devicesDir = root.resolve("device-videos")
      runCatching {
        if (!fileSystem.exists(devicesDir)) return
        val devices = fileSystem.list(devicesDir).filter { fileSystem.metadataOrNull(it)?.isDirectory == true }
        for (device in devices) {
          for (child in fileSystem.list(device)) {
            // Everything beside the singings folder, such as leftover films being written, is
            // deleted.
            if (child.name != "singings") {
              runCatching { fileSystem.deleteRecursively(child) }
            }
          }
          val singingsDir = device.resolve("singings")
          if (fileSystem.exists(singingsDir)) {
            for (dir in fileSystem.list(singingsDir)) {
              // Singing folders without a non-empty singing.json are treated as incomplete and
              // removed.
              if (nonEmptyMetadata(dir.resolve("singing.json"), fileSystem) == null) {
                runCatching { fileSystem.deleteRecursively(dir) }
              }
            }
            if (fileSystem.list(singingsDir).isEmpty()) {
              runCatching { fileSystem.delete(singingsDir) }
            }
          }
          if (fileSystem.list(device).isEmpty()) {
            runCatching { fileSystem.delete(device) }
          }
        }
      }
    }
  }

  private val prefsJson = Json {
    ignoreUnknownKeys = true
    isLenient = true
  }

  internal val deviceDir: Path = deviceDirFor(root, deviceId)

  private val prefsPath: Path = root.resolve("device-videos").resolve("prefs.json")

  var mode by mutableStateOf(RecordMode.Voice)
    private set

  var look by mutableStateOf(VideoLook.Window)
    private set

  var fromStart by mutableStateOf(true)
    private set

  /** Horizontal position of the video as a fraction, 0..1. */
  var posX by mutableStateOf(1f)
    private set

  /** Vertical position of the video as a fraction, 0..1. */
  var posY by mutableStateOf(0f)
    private set

  /** Id of the recording in progress; empty while the recording is starting, null when idle. */
  var activeRecordingId by mutableStateOf<String?>(null)
    internal set

  /** True once the camera is filming the active recording. */
  var paused by mutableStateOf(false)
    private set

  /** Set when filming could not be started for the active recording. */
  private var pauses = false

  /** This device's singings. */
  val singings: SnapshotStateList<Singing> = mutableStateListOf()

  private var filmStretches: MutableList<FilmStretch> = mutableListOf()

  /** The film being written for the active recording. */
  private var filmPath: Path? = null

  /** True while [stopRecording] is finishing; no new recording may start meanwhile. */
  var finalizing = false
    private set

  init {
    cleanUpOnce(root, fileSystem)
    runCatching {
      val text = fileSystem.source(prefsPath).buffer().use { it.readUtf8() }
      prefsJson.decodeFromString(Prefs.serializer(), text)
    }.getOrNull()?.let { prefs ->
      mode = prefs.mode
      look = prefs.look
      posX = prefs.x
      posY = prefs.y
      fromStart = prefs.fromStart
    }
    // A saved video mode is ignored when the player is unavailable.
    if (!isAvailable()) {
      mode = RecordMode.Voice
    }
  }

  var singingCount by mutableIntStateOf(0)
    private set

  var hasQueued by mutableStateOf(false)
    private set

  /** Singing folders still to be loaded; guarded by [queueMutex]. */
  private val queuedPaths: ArrayDeque<Path> = ArrayDeque()

  private val queueMutex = Mutex()

  var running by mutableStateOf(false)
    internal set

  private var workJob: Job? = null

  private var currentStretch: RegressionTracker? = null

  /** Frame time of the last status already folded into [filmStretches]. */
  private var lastStretchTime: Long = Long.MIN_VALUE

  var pendingCount by mutableIntStateOf(0)
    private set

  fun isAvailable(): Boolean =
    player?.isAvailable ?: false

  fun playbackRate(): Float =
    player?.preferredFraction ?: 0.75f

  /** The camera that films a take, or null where there is none. */
  val camera: PlaybackController? get() = player

  /** Whether filming can still be started for the active recording. */
  fun canRecord(): Boolean =
    activeRecordingId != null && !paused && !pauses

  /** Scans this device's singing folders, newest first by timestamp order, and loads the first chunk. */
  suspend fun loadSingings() {
    val dirs = withContext(Dispatchers.Default) {
      runCatching {
        val singingsDir = deviceDir.resolve("singings")
        if (!fileSystem.exists(singingsDir)) {
          emptyList()
        } else {
          fileSystem
            .list(singingsDir)
            .mapNotNull { dir -> singingTimestamp(dir, fileSystem)?.let { dir to it } }
            .sortedWith(PairSecondOrderComparator())
            .map { it.first }
        }
      }.getOrDefault(emptyList())
    }
    queueMutex.withLock {
      queuedPaths.clear()
      queuedPaths.addAll(dirs)
      // The count only grows here, so singings added in memory before the scan are not lost from
      // it.
      singingCount = maxOf(singingCount, dirs.size)
      hasQueued = queuedPaths.isNotEmpty()
    }
    drainQueue()
  }

  /** Loads up to 24 queued singing folders and merges them into [singings]. */
  suspend fun drainQueue() {
    queueMutex.withLock {
      if (queuedPaths.isEmpty()) return
      // Takes up to 24 folders from the head of the queue, so loading order follows the scan
      // order.
      val batch = List(minOf(24, queuedPaths.size)) { queuedPaths.removeFirst() }
      val loaded = withContext(Dispatchers.Default, SingingLoadLambda(batch, this))
      // Singings already in the list, for example ones added while recording, are not duplicated.
      val fresh = loaded.filter { singing -> singings.none { it.id == singing.id } }
      val sorted = (singings + fresh).sortedWith(CreatedAtComparator())
      singings.clear()
      singings.addAll(sorted)
      // Unreadable folders no longer count.
      singingCount = (singingCount - (batch.size - loaded.size)).coerceAtLeast(singings.size)
      hasQueued = queuedPaths.isNotEmpty()
    }
  }

  suspend fun drainQueueFully() {
    // hasQueued is updated under the mutex by each drainQueue, so the loop ends once the queue is
    // empty.
    while (hasQueued) {
      drainQueue()
    }
  }

  suspend fun measureStorageBytes(): Long =
    withContext(Dispatchers.Default) {
      runCatching {
        fileSystem.listRecursively(deviceDir.resolve("singings")).sumOf { path ->
          fileSystem.metadataOrNull(path)?.takeIf { it.isRegularFile }?.size ?: 0L
        }
      }.getOrDefault(0L)
    }

  private fun savePrefs() =
    runCatching {
      fileSystem.createDirectories(prefsPath.parent!!)
      fileSystem.sink(prefsPath).buffer().use { sink ->
        sink.writeUtf8(prefsJson.encodeToString(Prefs.serializer(), Prefs(mode, look, posX, posY, fromStart)))
      }
    }

  fun updateMode(value: RecordMode) {
    // Without a player only the voice mode can be chosen.
    if (player != null || value == RecordMode.Voice) {
      mode = value
      savePrefs()
    }
  }

  fun updateLook(newValue: VideoLook) {
    look = newValue
    savePrefs()
  }

  fun updateFromStart(newValue: Boolean) {
    fromStart = newValue
    savePrefs()
  }

  fun cycleLook() {
    val all = VideoLook.entries
    // Wraps from the last look back to the first.
    updateLook(all[(look.ordinal + 1) % all.size])
  }

  /** Moves the video; both fractions are clamped to 0..1 and [layer] also saves them. */
  fun setPosition(x: Float, y: Float, layer: Boolean = false) {
    posX = x.coerceIn(0f, 1f)
    posY = y.coerceIn(0f, 1f)
    if (layer) savePrefs()
  }

  suspend fun checkPermission(): Boolean =
    player?.isReady() ?: false

  /** Starts a recording session; returns false when there is no player or a recording is still finishing. */
  fun startRecording(scope: CoroutineScope, onDone: () -> Unit): Boolean {
    val player = player ?: return false
    // An active or starting recording counts as success, so a second call does not launch a second
    // work job.
    if (activeRecordingId != null) return true
    if (finalizing) return false
    filmPath = null
    paused = false
    pauses = false
    filmStretches = mutableListOf()
    currentStretch = null
    lastStretchTime = Long.MIN_VALUE
    // An empty id marks a recording that is starting; verifyFilmWritten refuses to film until
    // updateRecordingId sets a real id.
    activeRecordingId = ""
    running = true
    workJob = scope.launch(block = TimeoutWorkLambda(player, this, onDone))
    return true
  }

  suspend fun joinWork() {
    workJob?.join()
  }

  /** Sets the id of the active recording while filming has not started yet. */
  fun updateRecordingId(id: String) {
    if (activeRecordingId != null && !paused) {
      activeRecordingId = id
    }
  }

  fun setPlayerPaused(value: Boolean) {
    // Playback is only switched once filming has started.
    if (!paused) return
    player?.setPlaying(value)
  }

  /** Starts filming the active recording and waits up to 5 s for the camera to be ready. */
  suspend fun verifyFilmWritten(): Boolean {
    val player = player ?: return false
    val id = activeRecordingId?.takeIf { it.isNotEmpty() } ?: return false
    if (paused) return true
    joinWork()
    // The work job may have stopped or replaced the recording, so the id is compared again after
    // joining.
    if (activeRecordingId != id) return false
    fileSystem.createDirectories(deviceDir)
    val filmingPath = deviceDir.resolve("$id.filming.mov")
    // A leftover film from an earlier attempt with the same id is removed before filming again.
    runCatching { fileSystem.delete(filmingPath) }
    if (!player.hasFile(filmingPath)) {
      pauses = true
      return false
    }
    filmPath = filmingPath
    // Filming is requested before waiting, so a missing writer for the film sets pauses and fails
    // at once without spending the 5 s wait.
    val ready = withTimeoutOrNull(5000L, AwaitReady(player)) == true
    // The recording may have been stopped or replaced while waiting.
    if (activeRecordingId != id) return false
    if (ready) {
      paused = true
    } else {
      pauses = true
    }
    return ready
  }

  /**
   * Maps the latest camera frame onto the song position given by [widthFraction]. Frames that continue
   * the current stretch at rate [gain] extend it; any other frame starts a new stretch.
   */
  fun trackFilmStretch(widthFraction: (Long) -> Double?, gain: Double) {
    if (activeRecordingId == null) {
      currentStretch = null
      lastStretchTime = Long.MIN_VALUE
      return
    }
    val status = player?.status ?: return
    // Called every frame; only a new camera frame is folded in.
    if (status.takenNanos == lastStretchTime) return
    lastStretchTime = status.takenNanos
    // A frame with no song position breaks the stretch, so the next frame starts a new one.
    val length = widthFraction(status.takenNanos) ?: run {
      currentStretch = null
      return
    }
    val trackerTime = status.time
    val tracker = currentStretch
    // A frame extends the current stretch only when the gain is unchanged, time moves forward, and
    // the song position is within 0.05 of the value predicted from the last sample at that gain.
    // For example, with last sample (10.0, 0.30) and gain 0.02, time 12.0 predicts 0.34, so 0.37
    // is accepted and 0.40 starts a new stretch.
    if (tracker != null && gain == tracker.tempo &&
      trackerTime > tracker.lastX && abs(length - (tracker.lastY + (trackerTime - tracker.lastX) * gain)) < 0.05
    ) {
      tracker.addSample(trackerTime, length)
      // The last stretch in the list always belongs to currentStretch, so replacing the last entry
      // keeps the refitted line for the stretch being extended.
      filmStretches[filmStretches.lastIndex] = tracker.fitLine()
      return
    }
    currentStretch = RegressionTracker(gain, trackerTime, length)
    // A new stretch begins as a single point; it only gains length once later frames extend it.
    filmStretches.add(FilmStretch(trackerTime, length, trackerTime, length))
  }

  suspend fun exportVoice(singing: Singing): ByteArray? =
    loadVoiceBytes(
      singingDir(singing.id),
      singing,
      player,
      fileSystem,
    )

  /** Ends the active recording; returns its film, or null when nothing usable was filmed. */
  suspend fun stopRecording(): Film? {
    if (activeRecordingId == null) return null
    val player = player ?: return null
    // Clearing the id first makes verifyFilmWritten and updateRecordingId see the recording as
    // ended while the work job is being joined.
    activeRecordingId = null
    paused = false
    currentStretch = null
    finalizing = true
    // The finally block ends the session and clears finalizing even when stopFilming or the join
    // throws, so later recordings are not blocked forever.
    val stopped = try {
      workJob?.join()
      player.isLoaded()
    } finally {
      player.release()
      workJob = null
      finalizing = false
    }
    val headPath = filmPath ?: return null
    filmPath = null
    // Stretches of 0.2 s or less are dropped.
    val clock = FilmClock(filmStretches.filter { it.s1 - it.s0 > 0.2 })
    if (stopped && clock.stretches.isNotEmpty()) {
      return Film(headPath, clock)
    }
    runCatching { fileSystem.delete(headPath) }
    return null
  }

  fun discardFilm(film: Film) {
    runCatching { fileSystem.delete(film.file) }
  }

  fun saveSinging(singing: Singing, film: Film?, bytes: ByteArray) {
    val dir = singingDir(singing.id)
    fileSystem.createDirectories(dir)
    // The film is moved before the voice and singing.json are written, and singing.json comes
    // last, so a folder counts as complete only once all its files are in place.
    film?.let {
      fileSystem.atomicMove(it.file, dir.resolve("film.mov"))
    }
    fileSystem.sink(dir.resolve("voice.bin")).buffer().use { it.write(bytes) }
    writeSingingJson(dir, singing, fileSystem)
  }

  fun addSinging(singing: Singing) {
    // New singings go to the front, matching the newest-first order.
    singings.add(0, singing)
    singingCount += 1
  }

  fun filmFor(singing: Singing): Film =
    Film(
      singingDir(singing.id).resolve("film.mov"),
      singing.clock
    )

  suspend fun findSinging(id: String): Singing? {
    singings.find { it.id == id }?.let { return it }
    return withContext(Dispatchers.Default) {
      readSinging(singingDir(id), fileSystem)
        ?.takeIf { it.id == id }
    }
  }

  fun readVoiceBytes(singing: Singing): ByteArray =
    fileSystem
      .source(singingDir(singing.id).resolve("voice.bin"))
      .buffer()
      .use { it.readByteArray() }

  fun renameSinging(id: String, name: String) {
    val index = singings.indexOfFirst { it.id == id }
    if (index < 0) return
    val singing = singings[index].copy(name = name)
    singings[index] = singing
    runCatching { writeSingingJson(singingDir(id), singing, fileSystem) }
  }

  fun deleteSinging(id: String) {
    if (singings.removeAll { it.id == id }) {
      singingCount = (singingCount - 1).coerceAtLeast(0)
    }
    runCatching { fileSystem.deleteRecursively(singingDir(id)) }
  }

  suspend fun deleteSingings(ids: Collection<String>) {
    for (id in ids) {
      if (singings.removeAll { it.id == id }) {
        singingCount = (singingCount - 1).coerceAtLeast(0)
      }
    }
    withContext(Dispatchers.Default, DeleteFilesLambda(ids, this))
    // This counts finished deletions, so observers can react after the files are gone.
    pendingCount = pendingCount + 1
  }

  internal fun singingDir(id: String): Path =
    deviceDir.resolve("singings").resolve(Regex("[^A-Za-z0-9_-]").replace(id, "_"))

  /** The live camera preview; shows nothing without a player. */
  @Composable
  fun Preview(shape: ShapeKind2, ready: (Boolean) -> Unit, modifier: Modifier) {
    player?.PlayerControls(shape, ready, modifier)
  }

  /** Plays a recorded film; shows nothing without a player. */
  @Composable
  fun Player(
    film: Film,
    at: () -> VideoTimestamp,
    playing: Boolean,
    shape: ShapeKind2,
    ready: (Boolean) -> Unit,
    modifier: Modifier,
  ) {
    player?.SourcePlayer(film.file, at, playing, shape, ready, modifier)
  }

  @Serializable
  private data class Prefs(
    val mode: RecordMode = RecordMode.Voice,
    val look: VideoLook = VideoLook.Window,
    val x: Float = 1f,
    val y: Float = 0f,
    val fromStart: Boolean = true,
  )
}
