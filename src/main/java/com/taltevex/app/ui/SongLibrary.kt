package com.taltevex.app.ui

import com.taltevex.app.data.LocalProjects
import com.taltevex.app.data.SongRepository
import okio.Path

/** The local projects, under the name the takes listing uses for them. */
fun SongRepository.songLibrary(): LocalProjects = localProjects()

/** The root the takes are kept under (`device-videos/...`), the one DeleteProjectFiles forgets takes in. */
fun LocalProjects.root(): Path = videoTakes
