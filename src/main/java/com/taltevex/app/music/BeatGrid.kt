/*
 * Maps a value to its distance from offset in beatSec units and back: with offset 1 and beatSec
 * 0.5, 2.0 maps to 2.0.
 */
package com.taltevex.app.music

internal class BeatGrid(private val beatSec: Double, private val offset: Double) : DoubleTransform {
    override fun mapValue(value: Double): Double = (value - offset) / beatSec
    override fun mapInverse(value: Double): Double = offset + value * beatSec
    override fun mapDerivative(value: Double): Double = beatSec
}
