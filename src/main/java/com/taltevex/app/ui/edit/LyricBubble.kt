package com.taltevex.app.ui.edit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.taltevex.app.ui.LocalTaltevexColors
import com.taltevex.app.ui.Slot

/**
 * The lyric of note [index] under the note at [anchor]: typing edits it, Enter or Next goes on to
 * the next note (shift+Enter or Previous back), New line marks a line start, Done or Escape
 * closes the bubble. The text goes onto the note whenever the bubble moves on or closes.
 */
@Composable
internal fun LyricBubble(host: EditorHost, index: Int, anchor: Offset) {
    val colors = LocalTaltevexColors.current
    val note = host.notes[index]
    val revision = host.viewModel.sheet.revision
    var field by remember(index, revision) { mutableStateOf(TextFieldValue(note.lyric.orEmpty(), TextRange(0, note.lyric.orEmpty().length))) }
    val text = field.text
    var lineStart by remember(index, revision) { mutableStateOf(note.lyricLineStart == true) }
    val focus = remember { FocusRequester() }
    LaunchedEffect(index, revision) { runCatching { focus.requestFocus() } }
    fun apply() {
        if (text != note.lyric.orEmpty() || lineStart != (note.lyricLineStart == true)) {
            host.setLyrics(mapOf(index to SyllableEdit(text, lineStart)))
        }
    }
    Popup(offset = IntOffset(anchor.x.toInt(), anchor.y.toInt() + 4), properties = PopupProperties(focusable = true), onDismissRequest = { apply(); host.flush() }) {
        Column(Modifier.background(colors.panel, RoundedCornerShape(10.dp)).padding(8.dp).width(380.dp).testTag("lyric-bubble")) {
            if (text.isEmpty()) Slot(LyricBubbleSingletons.noTextContent)
            OutlinedTextField(
                field, { field = it },
                Modifier.focusRequester(focus).testTag("lyric-field").onPreviewKeyEvent { event ->
                    when (event.key) {
                        Key.Enter, Key.NumPadEnter -> { apply(); KeyRepeatHandler(host, index).invoke(event) }
                        Key.Escape -> KeyPressHandler(host).invoke(event)
                        else -> false
                    }
                },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { apply(); host.moveSelection(index, 1) }),
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton({ apply(); host.moveSelection(index, -1) }) { Slot(LyricBubbleSingletons.previousContent) }
                FilterChip(lineStart, { lineStart = !lineStart }, { Row { Slot(LyricBubbleSingletons.newLineContent) } })
                TextButton({ apply(); host.moveSelection(index, 1) }) { Slot(LyricBubbleSingletons.nextContent) }
                TextButton({ apply(); host.flush() }) { Slot(LyricBubbleSingletons.doneContent) }
            }
        }
    }
}
