/*
 * Scrolls the selected row so that its midpoint, counted with the added pad, sits at
 * viewportStartOffset plus offset. It reads the current layout itself and does not use the emitted
 * list.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import kotlin.math.abs

/**
 * スナップショットの変化に追従して選択行を中央寄せする。
 */
internal class ScrollToSelectedItemCollector(
    val listState: LazyListState,
    val lineIndex: State<Int>,  // 選択中ライン
    val offset: State<Float>,  // 表示位置のオフセット
    val pad: MutableIntState)  // 行サイズへの追加量
  : suspend (List<*>) -> Unit
{

  override suspend fun invoke(value: List<*>) {
    val layoutInfo = listState.layoutInfo
    val item = layoutInfo.visibleItemsInfo.firstOrNull { it.index == readLineIndex(lineIndex) }

    // 古い情報の場合に備える
    if (item == null) {
      return
    }

    // 選択行を中央にする
    val center = layoutInfo.viewportStartOffset + readFloat(offset)
    // Example: item offset 300, size 100, pad 40 and center 400 give 300 + 70 - 400 = -30, so the
    // list scrolls back by 30 px.
    var y = item.offset + (item.size + readVolatileInt(pad)) / 2f - center
    // Gaps within half a pixel are skipped to avoid endless tiny scrolls.
    if (abs(y) > 0.5f) {
      listState.animateScrollBy(y)
    }
  }
}
