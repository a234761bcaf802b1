package com.taltevex.app

/** Device sizes that can be simulated, with their width and height. */
internal enum class DeviceSize(
    val label: String,
    val width: Int,
    val height: Int,
) {
    /**
     * Tablet and Mobile are portrait, with height greater than width.
     */
    Desktop("Desktop", 1280, 820),
    Tablet("Tablet", 820, 1180),
    Mobile("Mobile", 402, 874),
}
