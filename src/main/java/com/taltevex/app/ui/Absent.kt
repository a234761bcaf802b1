/*
 * Declares a singleton object with no members or state.
 */
package com.taltevex.app.ui

object Absent
