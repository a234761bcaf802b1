/*
 * Three choices of pitch engine; declaration order fixes each constant's ordinal.
 */
package com.taltevex.app.ui.edit

enum class PitchEngine { SwiftF0, BasicPitch, Plugin }
