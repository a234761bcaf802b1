/*
 * Enumerates seven named constants with no fields or behavior.
 */
package com.taltevex.app.music

enum class MusicPlayer { Hall, Bar, Lounge, Hundred, Chairs, Judges, Class }
