package com.taltevex.app.music

/**
 * mapValue, mapInverse and mapDerivative are three views of one function of a Double.
 */
interface DoubleTransform {
    fun mapValue(x: Double): Double
    fun mapInverse(x: Double): Double
    fun mapDerivative(x: Double): Double
}
