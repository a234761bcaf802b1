package com.taltevex.app.ui.sing

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import okio.Path

interface PlaybackController {
  /**
   * Available and ready by default; implementations override where the engine may be missing or
   * still loading.
   */
  fun isAvailable(): Boolean = true
  /**
   * Default share of space for the panel, three quarters.
   */
  val preferredFraction: Float get() = 0.75f
  suspend fun prepare(): Boolean
  // whether a file is really loaded, as far as the engine can say
  suspend fun isLoaded(): Boolean
  val isReady: Boolean get() = true
  fun getStatus(): PlaybackStatus
  fun setPlaying(playing: Boolean) {}

  fun release()
  /** read a file's bytes; null where this controller does not read them */
  suspend fun readBytes(path: Path, durationSeconds: Double): ByteArray? = null
  /** whether playback still holds this file */
  fun hasFile(path: Path): Boolean

  suspend fun start(): Boolean

  @Composable
  fun Panel(state: PanelState, onToggle: (Boolean) -> Unit, modifier: Modifier)

  @Composable
  fun FilePanel(
    file: Path,
    snapshot: () -> PlaybackSnapshot,
    enabled: Boolean,
    state: PanelState,
    onToggle: (Boolean) -> Unit,
    modifier: Modifier,
  )
}
