package com.taltevex.app.ui.sing

import androidx.compose.b.c.a
import androidx.compose.d.bQ
import com.taltevex.app.music.Phrase
import kotlinx.coroutines.CoroutineScope
import kotlin.ranges.ClosedFloatingPointRange

/**
 * ポインタ入力スコープで範囲選択の処理を実行する。
 */
internal class BBClosure(
    private val target: androidx.compose.e.k.d.J,
    private val listState: androidx.compose.b.g.C,
    private val interaction: androidx.compose.e.j.a,
    private val rangeCallback: bQ<((ClosedFloatingPointRange<Double>?) -> Unit)?>,  // 選択範囲通知
    private val phrases: bQ<List<Phrase>>,
    private val seekCallback: bQ<(Double) -> Unit>,  // シーク位置通知
) : suspend (CoroutineScope) -> Unit {
    /**
     * Hands the range-selection handler to the target with this scope, so coroutines the handler
     * starts share the pointer input scope's lifetime.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        target.a(
            RangeSelectionLambda(listState, interaction, scope, rangeCallback, phrases, seekCallback),
        )
    }
}
