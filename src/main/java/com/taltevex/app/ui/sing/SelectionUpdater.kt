/*
 * Handles a tap on a line. With an active range, the tap widens, trims or clears the selection. In
 * every case it then seeks to the tapped line.
 */
package com.taltevex.app.ui.sing

import androidx.compose.runtime.State
import com.taltevex.app.music.Phrase
import com.taltevex.app.music.PhraseBuilder
import kotlin.ranges.ClosedFloatingPointRange

/**
 * 指定行で選択範囲を広げるか縮め、その行の位置へシークする。
 */
internal class SelectionUpdater(
    val range: IntRange?,
    val seekCallback: (Double) -> Unit,  // シーク位置通知
    val phrases: List<Phrase>,
    val index: Int,  // ライン番号
    val rangeCallback: State<((ClosedFloatingPointRange<Double>?) -> Unit)?>,  // 選択範囲通知
) : () -> Unit {
  fun getSelectedLine() {
    val value = readRangeCallback(rangeCallback)

    // 範囲選択が無いときはシークだけ行う
    if (value == null || range == null) {
      seekCallback(PhraseBuilder.seekPositionOf(phrases, index))
      return
    }

    var first = range.first
    var end = range.last

    // A line outside the range stretches the nearer end to it; tapping the only selected line
    // clears the selection.
    if (index < first) {
      first = index
    }
    else if (index > end) {
      end = index
    }
    else if (first == end) {
      value(null)
      seekCallback(PhraseBuilder.seekPositionOf(phrases, index))

      return
    }
    else if (index == first) {
      first = first + 1
    }
    else {
      // An inner line becomes the new end, and the last line drops by one, e.g. range 2..6 tapped
      // at 4 gives 2..4, and at 6 gives 2..5.
      end = index - (if (index == end) 1 else 0)
    }

    // 先頭フレーズの開始点＋末尾フレーズの終了点
    value(phrases[first].start.rangeTo(phrases[end].end))
    seekCallback(PhraseBuilder.seekPositionOf(phrases, index))
  }

  override fun invoke() = getSelectedLine()
}
