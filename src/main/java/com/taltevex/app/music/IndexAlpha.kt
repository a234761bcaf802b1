package com.taltevex.app.music

// An index paired with its alpha weight.
internal class IndexAlpha(val index: Int, val alpha: Float)
