package com.taltevex.app

import com.taltevex.app.ui.share.Sampler
import okio.Path

/** The video frames of [path] for a preview, under the name the Shorts dialog's loader imports. */
fun Platform.openVideoFrames(path: Path): Sampler? = openVideoFrames(path, false)
