/*
 * Holds left and right float sample arrays together with their sample rate.
 */
package com.taltevex.app.audio

class PcmAudio(val left: FloatArray, val right: FloatArray, val rate: Int)
