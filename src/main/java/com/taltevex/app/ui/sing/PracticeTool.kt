/*
 * A fixed set of four practice tools, declared in this order.
 */
package com.taltevex.app.ui.sing

internal enum class PracticeTool { Tempo, Key, Metronome, More }
