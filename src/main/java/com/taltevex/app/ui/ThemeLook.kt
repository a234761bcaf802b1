/*
 * Serializable choice between the flat and glass appearance styles.
 */
package com.taltevex.app.ui

import kotlinx.serialization.Serializable

@Serializable
enum class ThemeLook {
    Flat,
    Glass,
}
