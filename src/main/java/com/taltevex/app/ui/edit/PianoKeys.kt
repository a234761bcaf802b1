/*
 * Maps computer keys to piano indices, assigns the bracket keys to pitch shifts, and provides a
 * composable helper that keeps one PianoKeyState per model. On each composition the helper works
 * out whether keyboard play is enabled: the view is focused, neither the argument nor the host is
 * blocked, and no drag is running. An effect is keyed on the state and that flag. It turns sustain
 * on when play is enabled and releases all keys otherwise. Its result releases the keys again when
 * the effect is disposed.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.input.key.Key
import com.taltevex.app.ui.DisposableEffectBridge

// Computer keyboard keys mapped to piano key indices; the two rows overlap on 12..16
val KEY_INDICES: Map<Key, Int> = mapOf(
    Key.Z to 0,
    Key.S to 1,
    Key.X to 2,
    Key.D to 3,
    Key.C to 4,
    Key.V to 5,
    Key.G to 6,
    Key.B to 7,
    Key.H to 8,
    Key.N to 9,
    Key.J to 10,
    Key.M to 11,
    Key.Comma to 12,
    Key.L to 13,
    Key.Period to 14,
    Key.Semicolon to 15,
    Key.Slash to 16,
    Key.Q to 12,
    Key.Two to 13,
    Key.W to 14,
    Key.Three to 15,
    Key.E to 16,
    Key.R to 17,
    Key.Five to 18,
    Key.T to 19,
    Key.Six to 20,
    Key.Y to 21,
    Key.Seven to 22,
    Key.U to 23,
    Key.I to 24,
    Key.Nine to 25,
    Key.O to 26,
    Key.Zero to 27,
    Key.P to 28
)

/**
 * PianoKeyState compares the mapped key code against this to lower pitch by one; LeftBracket is
 * not in KEY_INDICES.
 */
val decrementKey: Long = Key.LeftBracket.keyCode

val incrementKey: Long = Key.RightBracket.keyCode

fun rememberRollPianoKeys(
    model: EditorHost,
    focused: Boolean,
    blocked: Boolean,
    composer: Composer,
    changed: Int,
    defaults: Int
): PianoKeyState {
    var blocked = blocked
    var changed = changed
    sourceInformationMarkerStart(composer, -1430521951, "C(rememberRollPianoKeys)N(model,focused,blocked)69@3284L40,71@3436L98,71@3406L128:PianoKeys.kt#uoir5p")
    // When bit 4 of defaults is set, blocked is reset to false whatever value was passed.
    if ((defaults and 4) != 0) {
        blocked = false
    }
    if (isTraceInProgress()) {
        traceEventStart(-1430521951, changed, -1, "com.taltevex.app.ui.edit.rememberRollPianoKeys (PianoKeys.kt:68)")
    }
    sourceInformationMarkerStart(composer, -342056311, "CC(remember):PianoKeys.kt#9igjgp")
    // Apart from the first composition, the state is rebuilt only when model counts as changed. If
    // (changed and 14) is 0, then 0 xor 6 is 6, which is above 4, so composer.changed(model)
    // decides. If it is 4, then 4 and 6 is 4, so the state is rebuilt outright. If it is 2, then 2
    // xor 6 is 4 and 2 and 6 is 2, so the cached state is kept.
    changed = if (((changed and 14) xor 6) > 4 && composer.changed(model) || (changed and 6) == 4) 1 else 0
    val cacheVar = composer.rememberedValue()
    val cacheVar2: PianoKeyState
    if (changed != 0 || cacheVar === Composer.Empty) {
        cacheVar2 = PianoKeyState(model)
        composer.updateRememberedValue(cacheVar2)
    } else {
        cacheVar2 = cacheVar as PianoKeyState
    }
    sourceInformationMarkerEnd(composer)
    val effectEnabled = focused && !blocked && !model.isBlocked && model.dragState == null
    sourceInformationMarkerStart(composer, -342051389, "CC(remember):PianoKeys.kt#9igjgp")
    changed = if (composer.changed(effectEnabled) or composer.changedInstance(cacheVar2)) 1 else 0
    val cacheVar3 = composer.rememberedValue()
    val effectBlock: (DisposableEffectScope) -> DisposableEffectResult
    if (changed != 0 || cacheVar3 === Composer.Empty) {
        // Enabling only turns sustain on; disabling calls releaseAll, which also turns sustain
        // off.
        effectBlock = { _: DisposableEffectScope ->
            if (effectEnabled) {
                cacheVar2.setSustain(true)
            } else {
                cacheVar2.releaseAll()
            }
            KeyReleaseEffect(cacheVar2)
        }
        composer.updateRememberedValue(effectBlock)
    } else {
        effectBlock = cacheVar3 as (DisposableEffectScope) -> DisposableEffectResult
    }
    sourceInformationMarkerEnd(composer)
    DisposableEffectBridge(cacheVar2, java.lang.Boolean.valueOf(effectEnabled), effectBlock, composer, 0)
    if (isTraceInProgress()) {
        traceEventEnd()
    }
    sourceInformationMarkerEnd(composer)
    return cacheVar2
}
