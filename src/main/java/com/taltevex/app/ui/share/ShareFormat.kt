package com.taltevex.app.ui.share

/** Shorts frame size: 9:16 vertical. */
private const val W = 1080
private const val H = 1920

/** Full videos: 16:9. */
private const val FW = 1920
private const val FH = 1080

/**
 * Shorts swaps the Full dimensions: 1080x1920 against 1920x1080.
 */
enum class ShareFormat(val width: Int, val height: Int) { Shorts(W, H), Full(FW, FH) }
