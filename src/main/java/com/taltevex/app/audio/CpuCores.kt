package com.taltevex.app.audio

import kotlin.math.max
import kotlin.math.min

/**
 * Thread counts for the clean-up workers.
 */
object CpuCores {
    /** The native count of performance cores when plausible, else half the CPUs but at least 4. */
    fun count(): Int {
        val cpus = Runtime.getRuntime().availableProcessors()
        // Prefer the native count; fall back when it fails or lies outside 1..cpus.
        val native = runCatching { NativeEngine.nativePerformanceCores() }.getOrDefault(0)
        // A native count of zero or above cpus is ignored.
        if (native in 1..cpus) return native
        // min(cpus, cpus / 2) is cpus / 2, so 12 CPUs give 6 and 2 CPUs give 4.
        return max(4, min(cpus, cpus / 2))
    }

    /**
     * Leaves cores free for the rest of the app: two from six threads upward, one from
     * four, and never fewer than one thread.
     */
    fun limit(threads: Int): Int {
        return when {
            // Example: 8 gives 6, 5 gives 4, 3 stays 3, and 0 gives 1.
            threads >= 6 -> threads - 2
            threads >= 4 -> threads - 1
            else -> threads.coerceAtLeast(1)
        }
    }
}
