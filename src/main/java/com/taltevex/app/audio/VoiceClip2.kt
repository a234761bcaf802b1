/*
 * Gives VoiceClip two more names; both aliases are the same type.
 */
package com.taltevex.app.audio

typealias VoiceClip2 = VoiceClip

typealias Clip = VoiceClip
