/*
 * Enumerates two match outcomes, Fits and FitsInAnotherKey, with no data attached.
 */
package com.taltevex.app.music

enum class KeyMatch { Fits, FitsInAnotherKey }
