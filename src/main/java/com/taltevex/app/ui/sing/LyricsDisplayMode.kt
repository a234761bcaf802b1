/*
 * Private enum of four lyrics display modes, visible only within this file.
 */
package com.taltevex.app.ui.sing

private enum class LyricsDisplayMode {
    Notes,
    Stretch,
    Start,
    End;
}
