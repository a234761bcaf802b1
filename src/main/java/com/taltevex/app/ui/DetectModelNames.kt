package com.taltevex.app.ui

/** The option's title under the name the detect dialog reads. */
internal val ModelOption.name: String get() = title
