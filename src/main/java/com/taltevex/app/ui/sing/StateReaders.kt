package com.taltevex.app.ui.sing

import androidx.compose.runtime.MutableState

/** The flag's current value, under the name the report lambda reads it by. */
internal fun isKeyEnabled(state: MutableState<Boolean>): Boolean = state.value
