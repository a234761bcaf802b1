/*
 * Wraps content in a box that shows a text hint in a non-focusable popup once the pointer has
 * rested on the box. A layout callback keeps recording the box's bottom-left corner in the window,
 * and the pointer handler copies that corner on entry and sets the hovered state. An effect keyed
 * on hovered waits, fixes the popup position and claims a shared holder. The popup shows only
 * while hovered and this hint owns the holder, so two live hints are never both shown. The wrapper
 * functions below all forward here.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import kotlinx.coroutines.delay

@Composable
fun Hinted(text: String?, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // With no text, the content is wrapped plainly and no hover tracking or popup is set up.
    if (text == null) {
        Box(modifier = modifier) { content() }
        return
    }
    val colors = LocalTalteVexColors.current
    val shape = RoundedCornerShape(8.dp)
    // Identity of this hint; only the hint registered as active is shown
    val owner = remember { Any() }
    var hovered by remember { mutableStateOf(false) }
    // Anchor positions shared with the pointer handler; [1] tracks the anchor's bottom-left in the window
    val anchors = remember { arrayOf(Offset.Zero, Offset.Zero) }
    var position by remember { mutableStateOf(Offset.Zero) }

    // A change of hovered cancels the running effect, so leaving before 500 ms ends the delay and
    // the hint is never claimed.
    LaunchedEffect(hovered) {
        if (!hovered) {
            // Clears the holder only if this hint still owns it, so leaving one hint does not hide
            // another that has since taken over.
            if (SharedStateHolder.value === owner) {
                SharedStateHolder.setValue(null)
            }
            return@LaunchedEffect
        }
        // Show the hint only after the pointer has rested for a while
        delay(500L)
        // Uses the corner captured on entry, not the latest layout, so the popup keeps its place
        // while shown.
        position = anchors[0]
        SharedStateHolder.setValue(owner)
    }

    Box(
        modifier = modifier
            .onGloballyPositioned { coords -> anchors[1] = coords.boundsInWindow().bottomLeft }
            .pointerInput(Unit) {
                awaitPointerEventScope {
                    // Runs for the life of the box because pointerInput(Unit) is never restarted,
                    // so it writes only to remembered objects; event types other than enter and
                    // exit are ignored.
                    while (true) {
                        val event = awaitPointerEvent()
                        when (event.type) {
                            PointerEventType.Enter -> {
                                anchors[0] = anchors[1]
                                hovered = true
                            }
                            PointerEventType.Exit -> hovered = false
                        }
                    }
                }
            },
    ) {
        content()

        if (hovered && SharedStateHolder.value === owner) {
            // At a density of 2, the 18 dp gap becomes 36 px.
            val gapPx = with(LocalDensity.current) { 18.dp.roundToPx() }
            // The provider is rebuilt only when the fixed anchor or the gap changes.
            val provider = remember(position, gapPx) { OffsetPopupPositionProvider(position, gapPx) }
            Popup(
                popupPositionProvider = provider,
                properties = PopupProperties(focusable = false),
            ) {
                HintText(colors = colors, shape = shape, text = text)
            }
        }
    }
}

// The names other screens give the same hover hint.
@Composable
fun HintTooltip(text: String?, modifier: Modifier = Modifier, content: @Composable () -> Unit) = Hinted(text, modifier, content)

@Composable
fun HintBubble(text: String?, modifier: Modifier = Modifier, content: @Composable () -> Unit) = Hinted(text, modifier, content)

@Composable
fun HoverHint(text: String?, modifier: Modifier = Modifier, content: @Composable () -> Unit) = Hinted(text, modifier, content)

@Composable
fun WithTooltip(text: String?, modifier: Modifier = Modifier, content: @Composable () -> Unit) = Hinted(text, modifier, content)

@Composable
private fun HintText(colors: TalteVexColors, shape: Shape, text: String) {
    Box(
        modifier = Modifier
            .widthIn(max = 320.dp)
            .surfaceStyle(colors, shape, elevation = 6.dp, alpha = 0.97f)
            .padding(horizontal = 10.dp, vertical = 6.dp),
    ) {
        Text(text = text, color = colors.onSurface, fontSize = 12.sp, lineHeight = 16.sp)
    }
}
