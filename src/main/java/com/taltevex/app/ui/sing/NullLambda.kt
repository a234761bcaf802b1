/*
 * Single shared function object that ignores its argument and returns null.
 */
package com.taltevex.app.ui.sing

object NullLambda : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
