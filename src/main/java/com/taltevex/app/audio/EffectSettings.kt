package com.taltevex.app.audio

/** Per-stage parameters for the effect chain. */
class EffectSettings(
    val highPassHz: Double,
    val bodyHz: Double,
    val bodyDb: Double,
    val bodyQ: Double,
    val clarityHz: Double,
    val clarityDb: Double,
    val clarityQ: Double,
    val airHz: Double,
    val airDb: Double,
    val bandLowHz: Double,
    val bandHighHz: Double,
    val drive: Double,
    val thresholdDb: Double,
    val ratio: Double,
    val echoSeconds: Double,
    val echoFeedback: Double,
    val echoMix: Double,
)
