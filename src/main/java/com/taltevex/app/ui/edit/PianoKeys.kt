package com.taltevex.app.ui.edit

import androidx.compose.d.L
import androidx.compose.d.M
import androidx.compose.d.Q
import androidx.compose.d.o
import androidx.compose.d.p
import androidx.compose.e.k.b.b_2

// Computer keyboard keys mapped to piano key indices; the two rows overlap on 12..16
val KEY_INDICES: Map<b_2, Int> = mapOf(
    b_2.d(b_2.a.P()) to 0,
    b_2.d(b_2.a.I()) to 1,
    b_2.d(b_2.a.N()) to 2,
    b_2.d(b_2.a.t()) to 3,
    b_2.d(b_2.a.s()) to 4,
    b_2.d(b_2.a.L()) to 5,
    b_2.d(b_2.a.w()) to 6,
    b_2.d(b_2.a.r()) to 7,
    b_2.d(b_2.a.x()) to 8,
    b_2.d(b_2.a.D()) to 9,
    b_2.d(b_2.a.z()) to 10,
    b_2.d(b_2.a.C()) to 11,
    b_2.d(b_2.a.Q()) to 12,
    b_2.d(b_2.a.B()) to 13,
    b_2.d(b_2.a.R()) to 14,
    b_2.d(b_2.a.`as`()) to 15,
    b_2.d(b_2.a.aq()) to 16,
    b_2.d(b_2.a.G()) to 12,
    b_2.d(b_2.a.g()) to 13,
    b_2.d(b_2.a.M()) to 14,
    b_2.d(b_2.a.h()) to 15,
    b_2.d(b_2.a.u()) to 16,
    b_2.d(b_2.a.H()) to 17,
    b_2.d(b_2.a.j()) to 18,
    b_2.d(b_2.a.J()) to 19,
    b_2.d(b_2.a.k()) to 20,
    b_2.d(b_2.a.O()) to 21,
    b_2.d(b_2.a.l()) to 22,
    b_2.d(b_2.a.K()) to 23,
    b_2.d(b_2.a.y()) to 24,
    b_2.d(b_2.a.n()) to 25,
    b_2.d(b_2.a.E()) to 26,
    b_2.d(b_2.a.e()) to 27,
    b_2.d(b_2.a.F()) to 28
)

/**
 * Key that shifts pitch down by one step; checked before the piano key map.
 */
val decrementKey: Long = b_2.a.ao()

val incrementKey: Long = b_2.a.ap()

/**
 * Returns one PianoKeyState per model, rebuilt only when the model instance changes.
 */
@androidx.compose.d.h
fun rememberRollPianoKeys(
    model: EditorHost,
    focused: Boolean,
    blocked: Boolean,
    composer: o,
    changed: Int,
    defaults: Int
): PianoKeyState {
    var blocked = blocked
    var changed = changed
    p.a(composer, -1430521951, "C(rememberRollPianoKeys)N(model,focused,blocked)69@3284L40,71@3436L98,71@3406L128:PianoKeys.kt#uoir5p")
    // Bit 4 of defaults marks blocked as omitted, so it falls back to false.
    if ((defaults and 4) != 0) {
        blocked = false
    }
    if (p.b()) {
        p.a(-1430521951, changed, -1, "com.taltevex.app.ui.edit.rememberRollPianoKeys (PianoKeys.kt:68)")
    }
    p.a(composer, -342056311, "CC(remember):PianoKeys.kt#9igjgp")
    // Set to 1 when the model differs from the cached one, forcing a new PianoKeyState.
    changed = if (((changed and 14) xor 6) > 4 && composer.b(model) || (changed and 6) == 4) 1 else 0
    val cacheVar = composer.t()
    val cacheVar2: PianoKeyState
    if (changed != 0 || cacheVar === o.a.a()) {
        cacheVar2 = PianoKeyState(model)
        composer.a(cacheVar2)
    } else {
        cacheVar2 = cacheVar as PianoKeyState
    }
    p.a(composer)
    // Keys play only while focused, not blocked by caller or model, and no drag is active.
    val effectEnabled = focused && !blocked && !model.isBlocked && model.dragState == null
    p.a(composer, -342051389, "CC(remember):PianoKeys.kt#9igjgp")
    changed = if (composer.b(effectEnabled) or composer.c(cacheVar2)) 1 else 0
    val cacheVar3 = composer.t()
    val effectBlock: (M) -> L
    // The effect is rebuilt when effectEnabled or the key state changes.
    if (changed != 0 || cacheVar3 === o.a.a()) {
        // Disabled state releases every held key at once rather than waiting for dispose.
        effectBlock = { _: M ->
            if (effectEnabled) {
                cacheVar2.setSustain(true)
            } else {
                cacheVar2.releaseAll()
            }
            KeyReleaseEffect(cacheVar2)
        }
        composer.a(effectBlock)
    } else {
        effectBlock = cacheVar3 as (M) -> L
    }
    p.a(composer)
    // Keyed on the key state and effectEnabled, so toggling either disposes the old effect and
    // releases held keys.
    Q.a(cacheVar2, java.lang.Boolean.valueOf(effectEnabled), effectBlock, composer, 0)
    if (p.b()) {
        p.c()
    }
    p.a(composer)
    return cacheVar2
}
