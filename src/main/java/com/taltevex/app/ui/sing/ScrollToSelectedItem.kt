/*
 * Brings the selected line to the middle of the list. invoke checks the index against the phrases
 * and scrolls the row into view if it is not laid out. It then watches the layout values the
 * centering depends on and passes each change to ScrollToSelectedItemCollector. collectLatest
 * cancels a scroll still running when a newer snapshot arrives.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.taltevex.app.music.Phrase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

/**
 * 選択行の最新スナップショットを監視し、必要な場合だけ中央へ寄せるコレクタを生成する。
 */
internal class ScrollToSelectedItem(
    val values: List<Phrase>,
    val listState: LazyListState,
    val lineIndex: State<Int>,  // 選択中ライン
    val pad: MutableIntState,  // 行サイズへの追加量
    val offset: State<Float>,  // 表示位置のオフセット
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val size = values.size
    val index = readLineIndex(lineIndex)

    // An out-of-range index returns without scrolling; an empty phrase list always returns here.
    if (index < 0 || index >= size) {
      return
    }

    // 表示されていない行は、中央寄せ計算の基準となるレイアウトを得るため先にスクロールする。
    if (listState.layoutInfo.visibleItemsInfo.none { it.index == readLineIndex(lineIndex) }) {
      listState.scrollToItem(readLineIndex(lineIndex))
    }

    // 選択時、行の真ん中が表示領域の真ん中にくるようスクロール
    snapshotFlow {
      val layoutInfo = listState.layoutInfo
      // Null while the row is off screen; filterNotNull drops it, so the collector runs only once
      // the row is laid out.
      val item = layoutInfo.visibleItemsInfo.firstOrNull { it.index == readLineIndex(lineIndex) } ?: return@snapshotFlow null

      // These are the inputs to the centering math; snapshotFlow emits only when this list
      // differs, so a change to any one of them triggers a new pass.
      listOf(
          layoutInfo.viewportStartOffset,
          layoutInfo.viewportEndOffset,
          item.size,
          readVolatileInt(pad),
          readFloat(offset))
    }
        .filterNotNull()
        .collectLatest(ScrollToSelectedItemCollector(listState, lineIndex, offset, pad))
  }
}
