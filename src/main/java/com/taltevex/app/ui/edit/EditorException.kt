/*
 * Plain Exception subclass that carries only a message, no cause.
 */
package com.taltevex.app.ui.edit

internal class EditorException(message: String) : Exception(message)
