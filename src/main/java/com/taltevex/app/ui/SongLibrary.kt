package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import com.taltevex.app.data.LocalProjects
import com.taltevex.app.data.ProjectLocation
import com.taltevex.app.data.SongRepository
import okio.Path
import okio.Path.Companion.toPath

/** The local projects, under the name the takes listing uses for them. */
fun SongRepository.songLibrary(): LocalProjects = localProjects()

/** The root the takes are kept under (`device-videos/...`), the one DeleteProjectFiles forgets takes in. */
fun LocalProjects.root(): Path = videoTakes

/** Shows [project] in the desktop's file manager: a folder opens, a file is shown in its folder ([com.taltevex.app.Platform.revealInFileManager]). */
internal fun openProjectInFileManager(container: AppContainer, project: ProjectLocation): Boolean =
    container.platform.revealInFileManager(project.path.toPath())
