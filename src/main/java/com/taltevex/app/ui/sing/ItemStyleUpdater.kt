package com.taltevex.app.ui.sing

import androidx.compose.d.az
import androidx.compose.d.bQ
import androidx.compose.e.i.C
import androidx.compose.e.i.a
import kotlin.math.abs

/**
 * 表示領域の中心からの距離に応じて、各行の拡大率・透明度・傾きを変える。
 */
internal class ItemStyleUpdater(
    val listState: androidx.compose.b.g.C,
    val scale: bQ<Float>,  // 大きさ
    val index: Int,  // ライン番号
    val offset: bQ<Float>,  // 表示位置のオフセット
    val lineIndex: bQ<Int>,  // 選択中ライン
    val pad: az,  // 行サイズへの追加量
) : (C) -> Unit {

  /**
   * 表示領域の中心からの距離に応じて各行の見た目を変える。
   */
  fun getSelectedLine(c1: C) {
    val layoutInfo = listState.i()
    val item = layoutInfo.a().firstOrNull { it.a() == index }

    if (item == null) {
      // Rows not laid out are made fully transparent.
      c1.h(0.0f)
      
      return
    }

    val center = layoutInfo.b() + readFloat(offset)
    val distance = item.b() + item.c() / 2f - center

    // Normalizes by the space on the row's side of the center; at least 1 to avoid dividing by
    // zero.
    val y = (if (distance < 0f) {
      center - layoutInfo.b()
    }
    else {
      layoutInfo.c() - center
    })
        .coerceAtLeast(1f)

    // ef runs from -1 at the viewport edge to 1; e.g. at an edge, scale drops 15% and alpha 45%.
    val ef = (distance / y).coerceIn(-1f, 1f)
    val absEf = abs(ef)

    c1.f(scale.b() * (1f - (0.15f * absEf)))
    c1.g(c1.a())

    // 選択行は追加量を含めた位置を基準にする
    if (index == readLineIndex(lineIndex) && readVolatileInt(pad) > 0 && item.c() > 0) {
      // Shifts the transform origin so the selected row's extra pad is centered, e.g. size 60, pad
      // 20 gives 0.67.
      val value = ((item.c() + readVolatileInt(pad)) / 2f / item.c())

      c1.f(a(0.5f, value))
    }

    // 中心からの距離に応じて傾ける
    c1.l(-32.0f * ef)
    c1.o(32.0f * c1.c())
    c1.h(1.0f - (0.45f * absEf))
  }

  override fun invoke(value: C) = getSelectedLine(value)
}
