package com.taltevex.app.ui

/** Song-list sort order with its display label. */
enum class SortOrder(
    val label: String
) {
    /** The list's incoming order. */
    Newest("Newest first"),

    /** The list's incoming order, reversed. */
    Oldest("Oldest first"),

    /** Case-insensitive (title, artist). */
    Title("A–Z"),

    /** Inverse of [Title]. */
    TitleBackwards("Z–A")
}
