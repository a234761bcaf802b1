package com.taltevex.app.audio

/** Настройки запуска RoFormer. */
data class RoformerTuning(
    /** Число потоков. */
    val threads: Int = CpuCores.count(),
    val prepack: Boolean = false,
)
