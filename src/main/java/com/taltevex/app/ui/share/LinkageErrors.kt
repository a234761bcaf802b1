package com.taltevex.app.ui.share

/** True when [throwable] is a [LinkageError]. */
fun isLinkageError(throwable: Throwable): Boolean =
    throwable is LinkageError
