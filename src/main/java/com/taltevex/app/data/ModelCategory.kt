/*
 * Defines four fixed model categories; declaration order sets their ordinals.
 */
package com.taltevex.app.data

enum class ModelCategory { Studio, WarmUp, Songs, Hits }
