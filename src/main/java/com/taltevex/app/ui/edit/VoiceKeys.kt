/*
 * Prefixes the id with "voice:", so "a1" becomes "voice:a1".
 */
package com.taltevex.app.ui.edit

fun toVoiceKey(id: String): String = "voice:$id"
