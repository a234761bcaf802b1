package com.taltevex.app.ui.sing

import androidx.compose.b.c.a
import androidx.compose.d.az
import androidx.compose.d.bQ
import kotlin.math.abs

/**
 * スナップショットの変化に追従して選択行を中央寄せする。
 */
internal class ScrollToSelectedItemCollector(
    val listState: androidx.compose.b.g.C,
    val lineIndex: bQ<Int>,  // 選択中ライン
    val offset: bQ<Float>,  // 表示位置のオフセット
    val pad: az)  // 行サイズへの追加量
  : suspend (List<*>) -> Unit
{

  override suspend fun invoke(value: List<*>) {
    val layoutInfo = listState.i()
    // Layout info can lag behind the selected line, so the matching visible item may be absent.
    val item = layoutInfo.a().firstOrNull { it.a() == readLineIndex(lineIndex) }

    // 古い情報の場合に備える
    if (item == null) {
      return
    }

    // 選択行を中央にする
    val center = layoutInfo.b() + readFloat(offset)
    // Offset from the item's midpoint, with pad included in its size, to the center; e.g. top 100,
    // size 60, pad 20, center 300 gives -160.
    var y = item.b() + (item.c() + readVolatileInt(pad)) / 2f - center
    // Skips sub-pixel differences so repeated snapshots don't trigger endless tiny scrolls.
    if (abs(y) > 0.5f) {
      listState.a(y)
    }
  }
}
