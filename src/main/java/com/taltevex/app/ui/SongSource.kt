/*
 * Names the four places a song can come from.
 */
package com.taltevex.app.ui

enum class SongSource {
    Local, Published, Shared, Hub
}
