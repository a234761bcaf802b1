/*
 * A sealed set of states: three singletons, plus three data classes carrying a direction flag, a
 * VocalRange or text.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.music.VocalRange

internal sealed interface SingState {
    data object Intro : SingState
    data object Starting : SingState
    data object FirstNote : SingState
    data class Slide(val down: Boolean) : SingState
    data class Result(val range: VocalRange) : SingState
    data class Problem(val text: String) : SingState
}
