package com.taltevex.app.music

// An index paired with its alpha weight.
class IndexAlpha(val index: Int, val alpha: Float)
