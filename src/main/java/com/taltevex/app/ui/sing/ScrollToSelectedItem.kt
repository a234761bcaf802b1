package com.taltevex.app.ui.sing

import androidx.compose.d.az
import androidx.compose.d.b
import androidx.compose.d.bQ
import com.taltevex.app.music.Phrase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

/**
 * 選択行の最新スナップショットを監視し、必要な場合だけ中央へ寄せるコレクタを生成する。
 */
internal class ScrollToSelectedItem(
    val values: List<Phrase>,
    val listState: androidx.compose.b.g.C,
    val lineIndex: bQ<Int>,  // 選択中ライン
    val pad: az,  // 行サイズへの追加量
    val offset: bQ<Float>,  // 表示位置のオフセット
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val size = values.size
    val index = readLineIndex(lineIndex)

    // An out-of-range selection has no row to center, so nothing is scrolled or collected.
    if (index < 0 || index >= size) {
      return
    }

    // 表示されていない行は、中央寄せ計算の基準となるレイアウトを得るため先にスクロールする。
    if (listState.i().a().none { it.a() == readLineIndex(lineIndex) }) {
      // Jumping first puts the row into the visible items so the snapshot below can find it.
      listState.a(readLineIndex(lineIndex))
    }

    // 選択時、行の真ん中が表示領域の真ん中にくるようスクロール
    b {
      val layoutInfo = listState.i()
      // Null while the row is not laid out; filterNotNull drops these so the collector only sees
      // complete layouts.
      val item = layoutInfo.a().firstOrNull { it.a() == readLineIndex(lineIndex) } ?: return@b null

      // Any change in viewport start, end, item size, pad or offset emits a new list, and
      // collectLatest cancels a stale recentering.
      listOf(
          layoutInfo.b(),
          layoutInfo.c(),
          item.c(),
          readVolatileInt(pad),
          readFloat(offset))
    }
        .filterNotNull()
        .collectLatest(ScrollToSelectedItemCollector(listState, lineIndex, offset, pad))
  }
}
