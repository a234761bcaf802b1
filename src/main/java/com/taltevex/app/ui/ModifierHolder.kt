/*
 * Holds one mutable, nullable Rect that callers set and read.
 */
package com.taltevex.app.ui

import androidx.compose.ui.geometry.Rect
class ModifierHolder {
    var modifier: Rect? = null
}
