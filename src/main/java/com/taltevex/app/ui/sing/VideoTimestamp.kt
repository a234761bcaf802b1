/*
 * A time and rate pair whose toString prints it under the VideoAt label.
 */
package com.taltevex.app.ui.sing

data class VideoTimestamp(val time: Double, val rate: Double) {
    override fun toString(): String = "VideoAt(time=$time, rate=$rate)"
}
