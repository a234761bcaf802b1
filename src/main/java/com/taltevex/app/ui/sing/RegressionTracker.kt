/*
 * Fits a straight line through (x, y) samples and returns it as a FilmStretch that spans the start
 * x to the latest x. The constructor records the start point as the first sample, so n is at least
 * 1 and fitLine never divides by zero.
 */
package com.taltevex.app.ui.sing

// Incremental least-squares line fit; samples are stored as running sums relative to the start point.

class RegressionTracker(
    val tempo: Double,
    private val startX: Double,
    private val startY: Double
) {
    private var n = 0
    private var sumX = 0.0
    private var sumY = 0.0
    private var sumXX = 0.0
    private var sumXY = 0.0
    var lastX: Double = startX
        private set
    var lastY: Double = startY
        private set

    init {
        addSample(startX, startY)
    }

    fun addSample(x: Double, y: Double) {
        val dx = x - startX
        val dy = y - startY
        n++
        sumX += dx
        sumY += dy
        sumXX += dx * dx
        sumXY += dx * dy
        lastX = x
        lastY = y
    }

    fun fitLine(): FilmStretch {
        val denom = n * sumXX - sumX * sumX
        // With one sample, or with every x alike, the slope is undefined, so a flat line at the
        // mean y is returned.
        if (n < 2 || denom <= 1e-12) {
            return FilmStretch(
                startX,
                startY + sumY / n,
                lastX,
                startY + sumY / n
            )
        }
        val slope = (n * sumXY - sumX * sumY) / denom
        val intercept = (sumY - slope * sumX) / n
        return FilmStretch(
            startX,
            startY + intercept,
            lastX,
            startY + intercept + slope * (lastX - startX)
        )
    }
}
