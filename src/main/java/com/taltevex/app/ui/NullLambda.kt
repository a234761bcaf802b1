/*
 * Holds one shared lambda that accepts any value and always returns null.
 */
package com.taltevex.app.ui

private val nullLambda: (Any?) -> Nothing? = { null }
