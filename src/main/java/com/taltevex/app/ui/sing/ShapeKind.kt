/*
 * Defines a closed set of exactly two shape kinds, Window and Circle.
 */
package com.taltevex.app.ui.sing

enum class ShapeKind { Window, Circle }
