/*
 * Enum of three mix channels; declaration order sets ordinals zero to two.
 */
package com.taltevex.app.ui.sing

enum class MixChannel { Backing, Track, Voice }
