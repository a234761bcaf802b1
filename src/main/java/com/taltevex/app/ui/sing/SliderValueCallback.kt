/*
 * Writes a slider value into the shared pad state only when k is 0; any other k ignores the value.
 */
package com.taltevex.app.ui.sing

import androidx.compose.runtime.MutableIntState

/**
 * 種別が0のときだけ値を書き込む。
 */
internal class SliderValueCallback(val k: Int,
                                   val pad: MutableIntState  // 行サイズへの追加量
) : (Int) -> Unit {

  fun getSelectedLine(value: Int) {

    when (k) {
      0 -> writeVolatileInt(pad, value)
    }
  }

  override fun invoke(value: Int) {
    getSelectedLine(value)
  }
}
