package com.taltevex.app.ui

class ModifierHolder {
    /**
     * Holds a modifier that may be set later; null until it is assigned.
     */
    var modifier: androidx.compose.e.h.g? = null
}
