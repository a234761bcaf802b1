/*
 * Describes one publishable track, which by default is audio, selected and has no detail.
 */
package com.taltevex.app.ui

data class PublishTrack(
    val id: String,
    val name: String,
    val audio: Boolean = true,
    val selected: Boolean = true,
    val detail: String? = null,
)
