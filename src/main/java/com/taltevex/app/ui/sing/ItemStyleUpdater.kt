/*
 * Styles one lazy-list row in its graphics layer by its distance from a reference line at
 * viewportStartOffset plus offset. The distance is scaled to -1..1 against the room on that side
 * of the line. That value then sets the scale, alpha and X-axis tilt. A row that is not visible is
 * made fully transparent.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import kotlin.math.abs

/**
 * 表示領域の中心からの距離に応じて、各行の拡大率・透明度・傾きを変える。
 */
internal class ItemStyleUpdater(
    val listState: LazyListState,
    val scale: State<Float>,  // 大きさ
    val index: Int,  // ライン番号
    val offset: State<Float>,  // 表示位置のオフセット
    val lineIndex: State<Int>,  // 選択中ライン
    val pad: MutableIntState,  // 行サイズへの追加量
) : (GraphicsLayerScope) -> Unit {

  /**
   * 表示領域の中心からの距離に応じて各行の見た目を変える。
   */
  fun getSelectedLine(c1: GraphicsLayerScope) {
    val layoutInfo = listState.layoutInfo
    val item = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }

    if (item == null) {
      c1.alpha = 0.0f
      
      return
    }

    val center = layoutInfo.viewportStartOffset + readFloat(offset)
    val distance = item.offset + item.size / 2f - center

    // Rows above the line are measured against the room above it, and rows below against the room
    // below it; the floor of 1 keeps the division from hitting zero.
    val y = (if (distance < 0f) {
      center - layoutInfo.viewportStartOffset
    }
    else {
      layoutInfo.viewportEndOffset - center
    })
        .coerceAtLeast(1f)

    // Example: viewport 0..1000, center 400, row midpoint 700 gives 300/600 = 0.5, so scale is
    // ×0.925, rotationX is -16 and alpha is 0.775.
    val ef = (distance / y).coerceIn(-1f, 1f)
    val absEf = abs(ef)

    c1.scaleX = scale.value * (1f - (0.15f * absEf))
    c1.scaleY = c1.scaleX

    // 選択行は追加量を含めた位置を基準にする
    if (index == readLineIndex(lineIndex) && readVolatileInt(pad) > 0 && item.size > 0) {
      // Pivot Y as a fraction of the row, e.g. size 100 and pad 40 give 140/2/100 = 0.7.
      val value = ((item.size + readVolatileInt(pad)) / 2f / item.size)

      c1.transformOrigin = TransformOrigin(0.5f, value)
    }

    // 中心からの距離に応じて傾ける
    c1.rotationX = -32.0f * ef
    c1.cameraDistance = 32.0f * c1.density
    c1.alpha = 1.0f - (0.45f * absEf)
  }

  override fun invoke(value: GraphicsLayerScope) = getSelectedLine(value)
}
