package com.taltevex.app.ui.edit

import kotlin.math.floor

/** Whole numbers without decimals, otherwise rounded to two decimal places. */
private fun formatNumber(value: Double): String =
    if (value == floor(value)) value.toInt().toString()
    else (Math.rint(value * 100) / 100).toString()

fun formatBpm(bpm: Double): String = formatNumber(bpm)
