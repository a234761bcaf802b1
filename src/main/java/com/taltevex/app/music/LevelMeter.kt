/*
 * Tracks singing activity from analysis updates and display frames. update() grows a 0..100 score
 * from voiced time and confidence, and the score only rises until reset(); it also eases
 * smoothedGain toward a target. tick() uses frame timestamps to decay peakLevel, the start ramp
 * and the envelope. A silence of 0.45 s closes a window that may lift peakLevel and gain.
 * startRamp() arms a reset that the next singing tick() performs.
 */
package com.taltevex.app.music

class LevelMeter {
    /**
     * Resting gain: silence and non-singing ticks ease back toward 0.18.
     */
    var smoothedGain = 0.18f
        private set
    var peakLevel = 0f
        private set
    var outputLevel = 0f
        private set
    var score = 0f
        private set
    var envelope = 0f
        private set
    var active = false
        private set
    private var lastTimestamp = 0L
    private var windowTime = 0f
    private var windowVoiced = 0f
    private var silenceTime = 0f
    private var baseLevel = 0f
    private var rampTime = 0f
    private var activeTime = 0f
    private var voicedTime = 0f
    private var armed = false
    /**
     * A negative value means no confidence has been seen since the last reset().
     */
    private var minSignal = -1f

    val roundedScore get() = (score + 0.5f).toInt().coerceIn(0, 100)

    // conf NaN → извикващият няма сигнал за увереност (c = 1)
    fun update(singing: Boolean, voiced: Boolean, snapped: Boolean,
               level: Float, dtSec: Float = 0.04f,
               conf: Float = Float.NaN) {
        val c = if (conf.isNaN()) 1f else conf.coerceIn(0f, 1f)
        active = singing && voiced
        if (!singing) {
            silenceTime += dtSec
            if (silenceTime >= 0.45f) evaluateWindow()
            smoothGain(0.18f, dtSec, 24f)
            return
        }
        silenceTime = 0f
        windowTime += dtSec
        activeTime += dtSec
        // най-ниската видяна увереност — база за fit
        if (minSignal < 0f || c < minSignal) {
            // A NaN conf records 0, so with c = 1 the fit stays 1.
            minSignal = if (conf.isNaN()) 0f else c
        }
        if (voiced) {
            windowVoiced += dtSec; voicedTime += dtSec
            // Fit is how far c sits above the lowest confidence seen: a minimum of 0.4 with c 0.8
            // gives 0.5.
            val fit = if (c > 0.02f)
                ((c - minSignal) / c).coerceIn(0f, 1f) else 1f
            val gained = voicedTime / activeTime
            val coverage = (gained / 0.8f).coerceAtMost(1f)
            val cap = shapeCurve(c)
            // Voiced for 0.6 of active time gives coverage 0.75; with c ≥ 0.97 and fit 1, ts is
            // 75.
            val ts = 100f * coverage * cap * fit
            val rise = score + 4f * dtSec  // скоростта на растеж ≤ 4 пт/с
            // Score never drops here and climbs at most 4 points per second, so 0.16 for dt 0.04.
            score = maxOf(score, minOf(ts, rise))
        }
        val targetGain = when {
            // при глас целевият гейн следва нивото и увереността
            voiced -> (0.72f + (1f - 0.72f) * toNormalizedDb(level)) * (0.55f + 0.45f * c)
            snapped -> 0.30f
            else -> 0.08f
        }
        smoothGain(targetGain, dtSec, if (targetGain > smoothedGain) 3.2f else 6.5f)
    }

    // кадров такт: спад на пика, рампата и обвивката; без пеене гейнът се връща към 0.18
    fun tick(frameTimeNanos: Long, singing: Boolean, startLevel: Float) {
        // The first tick has dt 0, and gaps between frames are capped at 0.1 s.
        val dt = if (lastTimestamp == 0L) 0f
                 else ((frameTimeNanos - lastTimestamp) / 1_000_000_000f).coerceIn(0f, 0.1f)
        lastTimestamp = frameTimeNanos
        if (singing && armed) reset()
        if (peakLevel > 0f) {
            peakLevel = (peakLevel - dt / 1.8f).coerceAtLeast(0f)
        }
        if (rampTime > 0f) {
            rampTime = (rampTime - dt).coerceAtLeast(0f)
            // outputLevel stays at baseLevel until the last 2 s, then falls linearly to 0.
            outputLevel = baseLevel * (rampTime / 2f).coerceAtMost(1f)
        }
        // обвивка = min(1, ниво*3.5), спада за 0.35 s
        val envTarget = if (singing) (startLevel * 3.5f).coerceIn(0f, 1f) else 0f
        envelope = maxOf(envTarget, envelope - dt / 0.35f)
        if (!singing) {
            smoothGain(0.18f, dt, 6.5f)
            windowTime = 0f
            windowVoiced = 0f
            silenceTime = 0f
            active = false
        }
    }

    // опростен кадър: глас с ниво 0.2 и dt от времевите отпечатъци, после tick
    fun processFrame(frameTimeNanos: Long, singing: Boolean, conf: Float) {
        // dt is computed before tick() moves lastTimestamp, so the first frame skips update().
        val dt = if (lastTimestamp == 0L) 0f
                 else ((frameTimeNanos - lastTimestamp) / 1_000_000_000f).coerceIn(0f, 0.1f)
        if (dt > 0f) update(singing, voiced = true, snapped = true, level = 0.2f,
            dtSec = dt, conf = conf)
        // This always passes singing = true, so tick's silence branch is never reached from here;
        // the envelope target is 0.6 while singing.
        tick(frameTimeNanos, true, if (singing) 0.60f / 3.5f else 0f)
    }

    fun startRamp(duration: Float = 5.5f) {
        // началното ниво на рампата расте с натрупания гейн
        baseLevel = 0.35f + 0.65f * ((smoothedGain - 0.18f) / 0.67f).coerceIn(0f, 1f)
        rampTime = duration
        outputLevel = baseLevel
        armed = true
    }
    fun reset() {
        score = 0f; activeTime = 0f; voicedTime = 0f; armed = false
        minSignal = -1f
    }
    fun clearRamp() {
        rampTime = 0f; outputLevel = 0f
    }

    private fun evaluateWindow() {
        if (windowTime >= 1.2f) {
            val ratio = windowVoiced / windowTime
            if (ratio >= 0.70f) {
                // Only windows of at least 1.2 s count; a voiced ratio of 0.85 gives 0.55 + 0.45 ×
                // 0.5 = 0.775.
                peakLevel = maxOf(peakLevel, 0.55f + 0.45f * ((ratio - 0.70f) / 0.30f))
                smoothedGain = (smoothedGain + 0.08f).coerceAtMost(1f)
            }
        }
        windowTime = 0f
        windowVoiced = 0f
    }

    private fun smoothGain(target: Float, dt: Float, tau: Float) {
        // When dt ≥ tau, the gain snaps straight to the target.
        val a = (dt / tau).coerceAtMost(1f)
        smoothedGain += (target - smoothedGain) * a
        smoothedGain = smoothedGain.coerceIn(0f, 1f)
    }
}
