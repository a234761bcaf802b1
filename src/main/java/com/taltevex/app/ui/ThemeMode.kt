/*
 * Serializable choice of light, dark, or system-following theme mode.
 */
package com.taltevex.app.ui

import kotlinx.serialization.Serializable

@Serializable
enum class ThemeMode {
    Light,
    Dark,
    System,
}
