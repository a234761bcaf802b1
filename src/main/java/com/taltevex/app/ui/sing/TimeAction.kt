package com.taltevex.app.ui.sing

/** The film position FrameCaptureLoop reads: the same value as [VideoTimestamp] (time, rate). */
typealias TimeAction = VideoTimestamp

internal val VideoTimestamp.targetTime: Double get() = time
internal val VideoTimestamp.speed: Double get() = rate
