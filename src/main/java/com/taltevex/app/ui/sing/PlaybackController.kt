package com.taltevex.app.ui.sing

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import okio.Path

interface PlaybackController {
  /**
   * Available and ready by default; implementations override where the engine may be missing or
   * still loading.
   */
  val isAvailable: Boolean get() = true
  /**
   * Default share of space for the panel, three quarters.
   */
  val preferredFraction: Float get() = 0.75f
  suspend fun prepare(): Boolean
  // whether a file is really loaded, as far as the engine can say
  suspend fun isLoaded(): Boolean
  suspend fun isReady(): Boolean = true
  val status: FilmFrame?
  fun setPlaying(playing: Boolean) {}

  fun release()
  /** read a file's bytes; null where this controller does not read them */
  suspend fun readBytes(path: Path, durationSeconds: Double): ByteArray? = null
  /** whether playback still holds this file */
  fun hasFile(path: Path): Boolean

  val isSeekable: Boolean

  @Composable
  fun PlayerControls(shape: ShapeKind2, onReady: (Boolean) -> Unit, modifier: Modifier)

  @Composable
  fun SourcePlayer(
    path: Path,
    at: () -> VideoTimestamp,
    playing: Boolean,
    shape: ShapeKind2,
    onReady: (Boolean) -> Unit,
    modifier: Modifier,
  )
}
