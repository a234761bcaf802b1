package com.taltevex.app.music

// Tensor contents, either floats or longs, with their shape.
class TensorData private constructor(
    val floats: FloatArray?,
    val longs: LongArray?,
    val shape: LongArray,
) {
    companion object {
        /**
         * Shape is passed as varargs, e.g. ofFloats(data, 1, 3) for a 1x3 tensor.
         */
        fun ofFloats(floats: FloatArray, vararg shape: Long) = TensorData(floats, null, shape)
        fun ofLongs(longs: LongArray, vararg shape: Long) = TensorData(null, longs, shape)
    }
}
