/*
 * Groups vocal and backing stems, each held as an array of float arrays.
 */
package com.taltevex.app.audio

class StemPair(val vocals: Array<FloatArray>, val backing: Array<FloatArray>)
