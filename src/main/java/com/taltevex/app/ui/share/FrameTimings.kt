/*
 * Collects nanosecond totals for four export phases in public fields that callers add to, then
 * formats them with the size, frame count and checker label into one report line.
 */
package com.taltevex.app.ui.share

/** Per-phase timings of one export, in nanoseconds, for a report. */
internal class FrameTimings {
    var drawing = 0L
    var reading = 0L
    var encoding = 0L
    var finishing = 0L

    fun describe(format: ShareFormat, frames: Int, checker: Checker): String {
        val total = drawing + reading + encoding + finishing
        val path = (if (checker.isEnabled) "hardware " else "") + checker.label
        return "${format.width}x${format.height} 60 fps, $frames frames in ${seconds(total)}: drawing " +
            "${seconds(drawing)}, reading ${seconds(reading)}, encoding ${seconds(encoding)}, " +
            "finishing ${seconds(finishing)}; $path"
    }

    /**
     * Truncates to tenths by integer division: 2_345_000_000 ns gives 23, shown as 2.3 s.
     */
    private fun seconds(nanoseconds: Long): String =
        "${(nanoseconds / 100_000_000) / 10.0} s"
}
