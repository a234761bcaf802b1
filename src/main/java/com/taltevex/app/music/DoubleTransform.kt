package com.taltevex.app.music

/**
 * map, inverse and derivative are three views of one function of a Double.
 */
interface DoubleTransform {
    fun map(x: Double): Double
    fun inverse(x: Double): Double
    fun derivative(x: Double): Double
}
