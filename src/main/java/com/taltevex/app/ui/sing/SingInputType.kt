/*
 * An enum with exactly two constants, Voice and Video.
 */
package com.taltevex.app.ui.sing

enum class SingInputType {
    Voice,
    Video
}
