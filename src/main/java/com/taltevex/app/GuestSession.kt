/*
 * Gives a guest a Platform that shares the real one's services but not its user state. Storage and
 * preferences are swapped: the base path points at a guest subfolder, and key-value reads and
 * writes go to a map held by this object. Recording, online and dirty checks answer from local
 * fields. The repository, audio input, music player and playlist getters return nullable fields of
 * this wrapper rather than the delegate's objects. The remaining overrides, including logging,
 * encoding, path lookups and update installation, forward their arguments to the wrapped Platform
 * and return its result.
 */
package com.taltevex.app

import androidx.compose.ui.graphics.ImageBitmap
import com.taltevex.app.audio.FrameTransformer
import com.taltevex.app.audio.VoiceEnhancer
import com.taltevex.app.data.ProjectVerifier
import com.taltevex.app.data.SessionCounter
import com.taltevex.app.music.HeardLineSource
import com.taltevex.app.music.TranscriptionEngine
import com.taltevex.app.ui.share.Checker
import com.taltevex.app.ui.share.Sampler
import com.taltevex.app.ui.sing.PlaybackController
import okio.Path

/**
 * Wraps the real [Platform] for a guest: its own storage directory under the
 * real base path and an in-memory store. Most other calls delegate unchanged.
 */
class GuestSession(private val delegate: Platform) : Platform {

  /** Guest store kept entirely in memory. */
  private class GuestPreferences : KeyValueStore {
    /**
     * Backed by the LinkedHashMap that mutableMapOf creates; entries live only as long as this
     * GuestSession, so nothing a guest stores is kept after the session is dropped.
     */
    private val cache = mutableMapOf<String, String>()

    override fun get(key: String): String? = cache[key]

    /**
     * Overwrites any earlier value for the same key.
     */
    override fun set(key: String, value: String) {
      cache[key] = value
    }

    /**
     * Removing a key that was never set leaves the map unchanged.
     */
    override fun remove(key: String) {
      cache.remove(key)
    }
  }

  /**
   * Computed once at construction: if the delegate's base path is /data, this is /data/guest, and
   * a later change to the delegate's base path does not update it.
   */
  private val basePath = delegate.getBasePath().resolve("guest")
  override fun getBasePath(): Path = basePath

  /**
   * Unlike getBasePath, this returns the delegate's path as is, without the guest subfolder.
   */
  override fun getPath(): Path = delegate.getPath()

  private val guestStore = GuestPreferences()

  /**
   * Returns the same in-memory instance on every call, so all callers share one guest store.
   */
  override fun getStore(): KeyValueStore = guestStore

  private var recording = false
  override fun isRecording(): Boolean = recording

  private val allowed = true
  /**
   * A constant true, not the delegate's online state.
   */
  override fun isOnline(): Boolean = allowed
  override fun isStoppable(): Boolean = delegate.isStoppable()

  private var paused = false

  /**
   * Answers from paused, which starts false, rather than asking the delegate.
   */
  override fun isDirty(): Boolean = paused

  private var userData: SessionCounter? = null

  /**
   * Like the audio, music and playlist getters below, this returns a field of this wrapper that
   * starts as null, so the guest does not see the delegate's object.
   */
  override fun getRepository(): SessionCounter? = userData

  private var audioState: VoiceEnhancer? = null

  override fun getAudioInput(): VoiceEnhancer? = audioState

  private var musicState: TranscriptionEngine? = null

  override fun getMusicPlayer(): TranscriptionEngine? = musicState

  private var musicPlayer: HeardLineSource? = null

  override fun getPlaylist(): HeardLineSource? = musicPlayer

  /**
   * Empty body, so releasing the guest leaves the delegate untouched for whoever owns it to
   * release.
   */
  override fun release() { }

  override fun logError(tag: String, e: Throwable) =
    delegate.logError(tag, e)

  override fun logEntry(tag: String, message: String) =
    delegate.logEntry(tag, message)

  override fun isMuted(): Boolean = delegate.isMuted()

  override fun openFileRequests() = delegate.openFileRequests()

  override fun getServerUrl() = delegate.getServerUrl()

  override fun isBusy(): Boolean = delegate.isBusy()

  override fun getName(): String = delegate.getName()

  override fun getSettings(): ProjectVerifier? = delegate.getSettings()

  override fun getCachePath(): Path? = delegate.getCachePath()

  override fun listAudioDevices(input: Boolean): List<AudioDevice> =
    delegate.listAudioDevices(input)

  override fun isAvailable(): Boolean = delegate.isAvailable()

  override fun isAvailableNow(): Boolean = delegate.isAvailableNow()

  override fun getExitCode(): Int? = delegate.getExitCode()

  override fun getListener(): Listener? = delegate.getListener()

  override fun isDevMode(): Boolean = delegate.isDevMode()

  override fun getAudioOutput(): FrameTransformer? = delegate.getAudioOutput()

  override fun resolvePath(name: String, parts: List<String>): Path? =
    delegate.resolvePath(name, parts)

  override fun reset() = delegate.reset()

  override suspend fun resolvePathSuspend(name: String, parts: List<String>): Path? =
    delegate.resolvePathSuspend(name, parts)

  /**
   * Passes the change only to the delegate; basePath keeps the guest value computed at
   * construction.
   */
  override fun onPathChanged(newPath: Path) = delegate.onPathChanged(newPath)

  override fun buildPath(parent: String, child: String): Path? =
    delegate.buildPath(parent, child)

  override fun findPath(name: String): Path? = delegate.findPath(name)

  override fun isFinished(): Boolean = delegate.isFinished()

  override fun getOutputPath(): Path? = delegate.getOutputPath()

  override fun isCancelled(): Boolean = delegate.isCancelled()

  override suspend fun verifyPathSuspend(path: Path, flag: Boolean): SaveResult =
    delegate.verifyPathSuspend(path, flag)

  override fun containsPath(paths: List<Path>, name: String): Boolean =
    delegate.containsPath(paths, name)

  override fun isHidden(): Boolean = delegate.isHidden()

  override fun getLabel(): String? = delegate.getLabel()

  override fun isValidPath(path: Path): Boolean = delegate.isValidPath(path)

  override fun isVisible(): Boolean = delegate.isVisible()

  override fun getSubtitle(): String = delegate.getSubtitle()

  override fun setCallback(callback: () -> Unit) =
    delegate.setCallback(callback)

  override suspend fun checkReadySuspend(): Boolean = delegate.checkReadySuspend()

  override fun canCopyWithLimit(source: Path, target: Path, limit: Int?): Boolean =
    delegate.canCopyWithLimit(source, target, limit)

  override fun encodeMp3(wav: Path, mp3: Path, kbps: Int): Boolean =
    delegate.encodeMp3(wav, mp3, kbps)

  override fun isLocked(): Boolean = delegate.isLocked()

  override fun encodeFrame(frame: ImageBitmap): ByteArray? = delegate.encodeFrame(frame)

  override fun openVideoEncoder(
    path: Path, width: Int, height: Int, frameRate: Int, bitRate: Int, fast: Boolean,
  ): Checker? = delegate.openVideoEncoder(path, width, height, frameRate, bitRate, fast)

  override fun openVideoFrames(path: Path, stereo: Boolean): Sampler? =
    delegate.openVideoFrames(path, stereo)

  override fun getSingController(): PlaybackController? = delegate.getSingController()

  override fun getOsFamily(): String? = delegate.getOsFamily()

  override suspend fun installUpdate(path: Path): Boolean =
    delegate.installUpdate(path)
}
