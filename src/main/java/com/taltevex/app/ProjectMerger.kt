package com.taltevex.app

import com.taltevex.app.data.LocalProjects
import com.taltevex.app.ui.sing.VideoTakes

/**
 * Matches each of [first]'s projects to an id in [second] and returns the map
 * from each of [first]'s project ids to that id. Each pair is also reported to
 * [onMatched] as it is found.
 */
suspend fun findMatchingSongs(
  first: AppContainer,
  second: AppContainer,
  onMatched: (String, String) -> Unit,
): Map<String, String> {
  // Pending jobs finish and their handlers run before anything is read, so the comparison below
  // sees settled state from both containers.
  first.jobTracker.joinAllJobs()
  first.jobTracker.runAllHandlers()
  // Refreshing first makes the versions and voices read from the second container current.
  second.repository.refreshProjects()

  val routes = buildMap {
    for (project in first.repository.localProjects.songs()) {
      // A project with an invalid id fails here with IllegalStateException and aborts the whole
      // merge.
      check(LocalProjects.isValidId(project.id))
      val verdict = first.repository.localProjects.versionOf(project.id)
      val same = verdict == second.repository.localProjects.versionOf(project.id)
      // Equal versions keep the id; otherwise the conflict resolution decides it.
      val song = if (same) {
        project.id
      } else {
        first.repository.localProjects.resolveConflict(second.repository.localProjects, project.id)
      }
      put(project.id, song)
      onMatched(project.id, song)

      // Copy [first]'s presence of each of the song's voices over to [second].
      for (voice in second.repository.localProjects.voicesFor(song)) {
        // Voices with no entry in the first container's presence map are skipped and keep whatever
        // the second has.
        val theirs = first.voicePresence.presences.value[voice.id] ?: continue
        second.voicePresence.putPresence(voice.id, theirs)
      }
    }
  }

  // Runs once after every project is mapped, so it receives the complete map.
  VideoTakes.moveDevices(first.workspace.root, second.workspace.root, routes)
  return routes
}
