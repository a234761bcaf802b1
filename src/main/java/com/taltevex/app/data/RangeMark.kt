/*
 * Serializable record pairing a day string with lowest and highest integer values.
 */
package com.taltevex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class RangeMark(val day: String, val lowest: Int, val highest: Int)
