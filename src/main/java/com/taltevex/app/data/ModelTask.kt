package com.taltevex.app.data

/** What a model is used for. */
enum class ModelTask { Splitter, Notes, Lyrics, Alignment }
