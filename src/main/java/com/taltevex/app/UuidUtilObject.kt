package com.taltevex.app

/** [randomUuid] under the object name some callers use. */
object UuidUtil {
    fun randomUuid(): String = com.taltevex.app.randomUuid()
}
