/*
 * Turns on dithering for a Compose Paint by setting the flag on its underlying Android framework
 * paint.
 */
package com.taltevex.app.ui

import androidx.compose.ui.graphics.Paint

internal fun Paint.enableDither() {
    asFrameworkPaint().apply {
        isDither = true
    }
}
