/*
 * Runs range selection as a suspend block on a pointer input scope. invoke opens
 * awaitPointerEventScope and hands it a RangeSelectionLambda built from the list state, the
 * haptics, the caller's coroutine scope, the phrases, and the range and seek callback states. The
 * callbacks are passed as State objects, not as fixed values.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope
import com.taltevex.app.music.Phrase
import kotlinx.coroutines.CoroutineScope
import kotlin.ranges.ClosedFloatingPointRange

/**
 * ポインタ入力スコープで範囲選択の処理を実行する。
 */
internal class BBClosure(
    private val target: PointerInputScope,
    private val listState: LazyListState,
    private val interaction: HapticFeedback,
    private val rangeCallback: State<((ClosedFloatingPointRange<Double>?) -> Unit)?>,  // 選択範囲通知
    private val phrases: State<List<Phrase>>,
    private val seekCallback: State<(Double) -> Unit>,  // シーク位置通知
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        target.awaitPointerEventScope(
            RangeSelectionLambda(listState, interaction, scope, rangeCallback, phrases, seekCallback),
        )
    }
}
