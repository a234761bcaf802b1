package com.taltevex.app.ui

import androidx.compose.runtime.mutableStateOf

class TextHolder(
    id: String?,
) {
    /**
     * Backed by Compose state so readers recompose when the text changes.
     */
    private val text = mutableStateOf(id)

    fun getText(): String? = text.value

    fun setText(value: String?) {
        text.value = value
    }
}
