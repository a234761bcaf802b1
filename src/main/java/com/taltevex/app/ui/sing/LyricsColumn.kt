package com.taltevex.app.ui.sing

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.music.Phrase
import com.taltevex.app.music.findPhraseIndex
import com.taltevex.app.music.toText
import com.taltevex.app.ui.LocalTaltevexColors
import com.taltevex.app.ui.ThemeColors
import kotlinx.coroutines.coroutineScope

/**
 * The lines of the song, the current one centred and larger. It follows the playhead; a tap on a
 * line seeks to it, and a long press then a drag over lines loops them. Collapsed
 * ([com.taltevex.app.data.StageLayout.lyricsFull] off), it shows the current line only.
 */
@Composable
fun LyricsColumn(model: SingViewModel, modifier: Modifier) {
    val colors = LocalTaltevexColors.current
    val phrases = model.phrases
    val current by remember(model) { derivedStateOf { findPhraseIndex(model.phrases, model.playbackState.value.time) } }
    val full = model.stageLayout.collectAsState().value.lyricsFull
    val seek = rememberUpdatedState<(Double) -> Unit>(SeekPositionRef(model))
    val loop = rememberUpdatedState<((ClosedFloatingPointRange<Double>?) -> Unit)?> { range ->
        if (range == null) model.stopLoop() else model.selectRange(range.start, range.endInclusive)
    }
    // The lines inside the loop, marked in the column.
    val inLoop = model.loopRange?.let { range -> phrases.indices.filter { phrases[it].start >= range.start && phrases[it].end <= range.endInclusive } }
    val highlight = inLoop?.takeIf { it.isNotEmpty() }?.let { it.first()..it.last() }
    if (!full) {
        val index = current.takeIf { it >= 0 } ?: return
        LyricLine(
            phrases[index], 0, {}, colors, colors.glowEnabled, modifier.padding(12.dp).wrapContentHeight().testTag("lyrics-column"),
            highlight != null && index in highlight, isActive = model.playing, onSliderValue = {},
            onSelect = SelectionUpdater(highlight, seek.value, phrases, index, loop),
        )
        return
    }
    // The centred line, the playhead's line, and the line the column follows: at once, except while
    // a finger is on the column; half a second after it lets go, the playhead's line again.
    val lineIndex = remember { mutableIntStateOf(0) }
    val played = remember { mutableStateOf<Int?>(null) }
    val followed = remember { mutableStateOf<Int?>(null) }
    val held = remember { mutableStateOf(false) }
    val pad = remember { mutableIntStateOf(0) }
    LaunchedEffect(phrases, block = InitialSelectionLambda { lineIndex.intValue = it })
    LaunchedEffect(current) {
        writeIndex(played, current.takeIf { it >= 0 })
        if (!held.value) writeIndex(followed, readIndex(played))
    }
    LaunchedEffect(held.value) { if (!held.value) DelayedSyncLambda(played, followed)(this) }
    // A threshold of 1 moves the centred line on any change.
    LaunchedEffect(followed.value, phrases, block = PitchFollowLambda(1, followed, lineIndex))
    // Clipped, so the centred line's larger scale neither spills over nor takes the divider's presses.
    BoxWithConstraints(modifier.clipToBounds().testTag("lyrics-column")) {
        val half = maxHeight / 2
        val centre = rememberUpdatedState(with(LocalDensity.current) { half.toPx() })
        val list = rememberLazyListState()
        val haptic = LocalHapticFeedback.current
        val phrasesState = rememberUpdatedState(phrases)
        LaunchedEffect(lineIndex.intValue, phrases, block = ScrollToSelectedItem(phrases, list, lineIndex, pad, centre))
        LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = 12.dp)
                .pointerInput(list) {
                    awaitPointerEventScope { while (true) held.value = awaitPointerEvent(PointerEventPass.Initial).changes.any { it.pressed } }
                }
                .pointerInput(list) { coroutineScope { while (true) BBClosure(this@pointerInput, list, haptic, loop, phrasesState, seek)(this) } },
            list,
            PaddingValues(vertical = half),
        ) {
            val renderer = LyricsColumnItemRenderer(
                phrases, list, centre, lineIndex, highlight, {}, colors, colors.glowEnabled, model.playing, loop, seek.value, phrases, pad,
            )
            items(phrases.size) { index -> renderer.invoke(this, index) }
        }
    }
}

/**
 * One line of the lyrics column, centred: larger and in the accent colour when current ([relative] 0), glowing
 * while it is sung, tinted inside the loop; a tap runs [onTap] and [onSelect].
 */
@Composable
fun LyricLine(
    phrase: Phrase,
    relative: Int,
    onTap: () -> Unit,
    colors: ThemeColors,
    glow: Boolean,
    modifier: Modifier,
    inRange: Boolean,
    isActive: Boolean,
    onSliderValue: (Int) -> Unit,
    onSelect: () -> Unit,
) {
    val current = relative == 0
    Text(
        phrase.toText(),
        color = if (current) colors.accent else colors.lyricsText,
        fontSize = if (current) 22.sp else 16.sp,
        fontWeight = if (current) FontWeight.SemiBold else FontWeight.Normal,
        textAlign = TextAlign.Center,
        style = if (current && isActive && glow) LocalTextStyle.current.copy(shadow = Shadow(colors.accent, blurRadius = 12f)) else LocalTextStyle.current,
        modifier = modifier.fillMaxWidth()
            .background(if (inRange) colors.selection.copy(alpha = 0.25f) else Color.Transparent)
            .clickable { onTap(); onSelect() }
            .padding(vertical = 6.dp),
    )
}
