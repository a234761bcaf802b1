package com.taltevex.app.ui.sing

import com.taltevex.app.resources.ResourceReader

/** Reads the bytes for [slug] through [ResourceReader]. */
internal class TextEncodeJob : suspend (String) -> ByteArray {
    /**
     * Despite the class name, this only reads the resource bytes.
     */
    override suspend fun invoke(slug: String): ByteArray = ResourceReader.readResource(slug)
}
