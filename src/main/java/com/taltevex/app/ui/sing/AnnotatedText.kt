package com.taltevex.app.ui.sing

/** A text together with ranges into it, each given as a pair of indices. */
private class AnnotatedText(val text: String, val ranges: List<Pair<Int, Int>>)
