/*
 * Holds one detected vocal attack: its time, 0–1 strength and rearticulation flag.
 */
package com.taltevex.app.music

data class VocalAttack(val time: Double, val strength: Double, val rearticulated: Boolean)
