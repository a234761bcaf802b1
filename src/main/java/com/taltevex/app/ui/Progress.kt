/*
 * Immutable value holding an optional Float, an optional String and a done flag.
 */
package com.taltevex.app.ui

class Progress(
    val sequence: Float?,
    val working: String?,
    val done: Boolean
)
