package com.taltevex.app.ui.sing

/**
 * File-private; declaration order gives Held, Lifted, Moved ordinals 0 to 2.
 */
private enum class DragState { Held, Lifted, Moved }
