/*
 * Pairs two integer bounds, min and max, as one immutable value.
 */
package com.taltevex.app.music

data class PitchRange(val min: Int, val max: Int)
