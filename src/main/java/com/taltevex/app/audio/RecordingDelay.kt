package com.taltevex.app.audio

/** Измеренная задержка записи. */
data class RecordingDelay(
    /** Задержка записи, мс. */
    val delayMs: Int,
    /** Разброс между тестовыми сигналами, мс. */
    val spreadMs: Int,
    val matches: Int,
)
