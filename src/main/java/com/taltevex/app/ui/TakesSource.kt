package com.taltevex.app.ui

import okio.Path

/** The folder one song's takes are kept in (`device-videos/<song>/`). */
class TakesSource(val dir: Path)
