package com.taltevex.app.ui.edit

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

/**
 * Example: packed 0x4120000041A00000 gives floats 10.0 and 20.0, so IntOffset(10, 20).
 */
internal class PackedOffsetMapper(
    private val packed: Long,
) : (Density) -> IntOffset {
    // The high and low 32 bits hold the x and y floats; both are truncated to whole pixels.
    override fun invoke(density: Density): IntOffset =
        IntOffset(
            Float.fromBits((packed shr 32).toInt()).toInt(),
            Float.fromBits((packed and 0xffffffffL).toInt()).toInt(),
        )
}
