/*
 * Defines three constant shape kinds, Rect, Rounded and Circle, with no extra state.
 */
package com.taltevex.app.ui.sing

enum class ShapeKind2 { Rect, Rounded, Circle }
