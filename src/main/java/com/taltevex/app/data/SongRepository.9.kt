package com.taltevex.app.data

import com.taltevex.app.Platform
import com.taltevex.app.currentTimeMillis
import com.taltevex.app.model.VoiceTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import okio.FileSystem
import okio.Path

// Members used here, declared elsewhere in the class:
//   private fun getDeviceVoicesDir(): Path
//   fun isProActive(): Boolean
//   suspend fun rewriteLocked(projectId: String, path: Path = ..., transform: (List<VoiceTrack>) -> List<VoiceTrack>)
//   fun updateVoiceTrack(voiceId: String, voiceName: String?, visible: Boolean?, tracks: List<VoiceTrack>): List<VoiceTrack>
//   fun ReadVoicesJson(path: Path, projectId: String, repository: SongRepository): List<VoiceTrack>
class SongRepository {
	private companion object

	private val notifier = Platform()
	private val session = SessionStore()
	private val store = LocalStore()
	private val index = UsageStore()

	private val rootDir: Path = Platform.rootDir
	private val fileSystem: FileSystem = FileSystem.SYSTEM

	private val voiceTracksSerializer: KSerializer<List<VoiceTrack>> =
		kotlinx.serialization.builtins.ListSerializer(VoiceTrack.serializer())
	private val localProjects = LocalProjects(
		rootDir = rootDir,
		fs = fileSystem,
		localStore = store,
		usageStore = index,
		listPendingVoices = { projectId -> store.listPendingVoices(projectId) },
		upsertPendingVoice = { pending -> store.upsertPendingVoice(pending) },
		removePendingVoice = { projectId, voiceId -> store.removePendingVoice(projectId, voiceId) },
		json = json,
		voiceTracksSerializer = voiceTracksSerializer,
	)

	suspend fun updateVoice(
		projectId: String,
		voiceId: String,
		voiceName: String?,
		visible: Boolean?,
	) {
		if (LocalProjects.isLocalProjectId(projectId)) {
			// A local project can still hold voices that LocalProjects does not list. Those are
			// edited in the project's voices file instead.
			val isLocalVoice = localProjects.listVoices(projectId).any { it.id == voiceId }
			if (isLocalVoice) {
				localProjects.updateVoice(projectId, voiceId, voiceName, visible)
			} else {
				updateVoiceInProject(projectId, voiceId, voiceName, visible)
			}
			return
		}

		// Non-local projects are matched against the device voices file by default.
		val tracks = loadVoiceTracks(projectId)
		val isCloudVoice = tracks.any { it.id == voiceId }

		if (isCloudVoice) {
			updateVoiceInProject(projectId, voiceId, voiceName, visible)
		} else {
			// Changing a voice that is not in the device voices file goes through the pending
			// queue, and that path is gated behind Pro.
			if (!isProActive()) throw AppException("Cloud recording changes require Pro")

			val pending = store.listPendingVoices(projectId).firstOrNull { it.voiceId == voiceId }
			// A voice already queued for deletion ignores further updates, so the delete is never
			// turned back into an update.
			if (pending?.op == "delete") return

			// A queued update or upload absorbs the new values, and only the non-null arguments
			// replace what is already queued, so one pending entry per voice carries the latest
			// state.
			val update = if (pending != null && (pending.op == "update" || pending.op == "upload")) {
				pending.copy(
					name = voiceName ?: pending.name,
					visible = visible ?: pending.visible,
				)
			} else {
				PendingVoice(
					voiceId = voiceId,
					projectId = projectId,
					op = "update",
					name = voiceName,
					visible = visible,
					queuedAt = currentTimeMillis(),
				)
			}

			store.upsertPendingVoice(update)
			// This wakes the notifier after the queue changes so the pending entry can be picked
			// up.
			notifier.release()
		}
	}

	private fun excludeTrackById(id: String, tracks: List<VoiceTrack>): List<VoiceTrack> = tracks.filterNot { it.id == id }

	suspend fun updateVoiceInProject(
		projectId: String,
		voiceId: String,
		voiceName: String?,
		visible: Boolean?,
	) {
		rewriteLocked(projectId) { tracks ->
			updateVoiceTrack(voiceId, voiceName, visible, tracks)
		}
	}

	/**
	 * Forget a voice.
	 */
	suspend fun deleteVoice(projectId: String, voiceId: String) {
		if (LocalProjects.isLocalProjectId(projectId)) {
			localProjects.deleteVoice(projectId, voiceId)
			// The track is removed from the voices file before its .hnv file is deleted. With
			// mustExist = false, an audio file that is already gone is not an error.
			rewriteLocked(projectId) { excludeTrackById(voiceId, it) }
			withContext(Dispatchers.IO) {
				fileSystem.delete(path = rootDir.resolve(projectId).resolve("$voiceId.hnv"), mustExist = false)
			}
			return
		}

		val isCloudVoice = loadVoiceTracks(projectId).any { it.id == voiceId }

		if (isCloudVoice) {
			rewriteLocked(projectId) { excludeTrackById(voiceId, it) }
			withContext(Dispatchers.IO) {
				fileSystem.delete(path = rootDir.resolve(projectId).resolve("$voiceId.hnv"), mustExist = false)
			}
		} else {
			// This queues a delete for a voice that is not present locally. Because of the upsert,
			// it replaces any pending update or upload for the same voice.
			val delete = PendingVoice(
				voiceId = voiceId,
				projectId = projectId,
				op = "delete",
			)
			store.upsertPendingVoice(delete)
			notifier.release()
		}
	}

	private suspend fun loadVoiceTracks(projectId: String, path: Path = getDeviceVoicesDir()) = withContext(Dispatchers.IO) {
		ReadVoicesJson(path, projectId, this@SongRepository)
	}
}
