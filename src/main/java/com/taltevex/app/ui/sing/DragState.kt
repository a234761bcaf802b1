package com.taltevex.app.ui.sing

/**
 * Declaration order gives Held, Lifted, Moved ordinals 0 to 2.
 */
internal enum class DragState { Held, Lifted, Moved }
