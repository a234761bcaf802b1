package com.taltevex.app.ui.edit

/** What a drag gesture is doing. */
internal enum class DragMode {
    /**
     * None means no drag is active.
     */
    Move, ResizeLeft, ResizeRight, Marquee, Seek, Range, RangeStart, RangeEnd, Keys, None
}
