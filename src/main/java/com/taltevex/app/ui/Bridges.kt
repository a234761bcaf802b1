@file:OptIn(InternalComposeApi::class, ExperimentalMaterial3Api::class)
@file:Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")

package com.taltevex.app.ui

// Bridges from already-lowered code (explicit Composer, $changed and $default ints) to library
// composables. Each bridge takes the JVM parameter list of the library method: value classes in raw
// form (Long for Color/TextUnit, Int for TextOverflow/StrokeCap/FilterQuality, Float for Dp), then
// composer, $changed..., $default. Bit i of $default set means parameter i takes the library default.
// Append new bridges at the end of the file.

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.text.TextAutoSize
import kotlinx.coroutines.CoroutineScope

/** TextUnit in raw (packed Long) form -> TextUnit. */
fun textUnitOf(packed: Long): TextUnit {
    val value = Float.fromBits((packed and 0xFFFFFFFFL).toInt())
    return when (packed and 0xFF_0000_0000L) {
        0x1_0000_0000L -> value.sp
        0x2_0000_0000L -> value.em
        else -> TextUnit.Unspecified
    }
}

/** TextOverflow in raw (Int) form -> TextOverflow. */
fun textOverflowOf(raw: Int): TextOverflow = when (raw) {
    2 -> TextOverflow.Ellipsis
    3 -> TextOverflow.Visible
    4 -> TextOverflow.StartEllipsis
    5 -> TextOverflow.MiddleEllipsis
    else -> TextOverflow.Clip
}

/** Color in raw (Long) form -> Color. */
fun colorOf(raw: Long): Color = Color(raw.toULong())

private fun strokeCapOf(raw: Int): StrokeCap = when (raw) {
    1 -> StrokeCap.Round
    2 -> StrokeCap.Square
    else -> StrokeCap.Butt
}

private fun filterQualityOf(raw: Int): FilterQuality = when (raw) {
    0 -> FilterQuality.None
    2 -> FilterQuality.Medium
    3 -> FilterQuality.High
    else -> FilterQuality.Low
}

private fun Int.isDefault(bit: Int) = (this and (1 shl bit)) != 0

/** Runs a @Composable lambda with an explicit composer (an arity-2 cast is fine). */
fun invokeComposable(content: @Composable () -> Unit, composer: Composer, changed: Int) {
    (content as (Composer, Int) -> Unit).invoke(composer, changed)
}

/** Unchecked generic cast: compiles to a plain checkcast, so composable lambdas of arity >= 3 pass. */
inline fun <T> unsafeCast(x: Any?): T = x as T

/** Copy of the runtime's internal updateChangedFlags: turns "same/different" bits into "static" bits for a restart. */
fun updateChangedFlags(flags: Int): Int {
    val lowBits = flags and CHANGED_LOW_BITS
    val highBits = flags and CHANGED_HIGH_BITS
    return (flags and CHANGED_MASK) or (lowBits or (highBits shr 1)) or ((lowBits shl 1) and highBits)
}

private const val CHANGED_LOW_BITS = 0b001_001_001_001_001_001_001_001_001_001_0
private const val CHANGED_HIGH_BITS = CHANGED_LOW_BITS shl 1
private const val CHANGED_MASK = (CHANGED_LOW_BITS or CHANGED_HIGH_BITS).inv()

/** material3 Text(String, ...) (TextKt.Text-Nvy7gAk). */
fun M3Text(
    text: String, modifier: Modifier?, color: Long, autoSize: TextAutoSize?, fontSize: Long,
    fontStyle: FontStyle?, fontWeight: FontWeight?, fontFamily: FontFamily?, letterSpacing: Long,
    textDecoration: TextDecoration?, textAlign: TextAlign?, lineHeight: Long, overflow: Int,
    softWrap: Boolean, maxLines: Int, minLines: Int, onTextLayout: ((TextLayoutResult) -> Unit)?,
    style: TextStyle?, composer: Composer, changed: Int, changed1: Int, defaults: Int,
) {
    val d = defaults
    invokeComposable({
        Text(
            text = text,
            modifier = if (d.isDefault(1)) Modifier else modifier!!,
            color = if (d.isDefault(2)) Color.Unspecified else colorOf(color),
            autoSize = if (d.isDefault(3)) null else autoSize,
            fontSize = if (d.isDefault(4)) TextUnit.Unspecified else textUnitOf(fontSize),
            fontStyle = if (d.isDefault(5)) null else fontStyle,
            fontWeight = if (d.isDefault(6)) null else fontWeight,
            fontFamily = if (d.isDefault(7)) null else fontFamily,
            letterSpacing = if (d.isDefault(8)) TextUnit.Unspecified else textUnitOf(letterSpacing),
            textDecoration = if (d.isDefault(9)) null else textDecoration,
            textAlign = if (d.isDefault(10)) null else textAlign,
            lineHeight = if (d.isDefault(11)) TextUnit.Unspecified else textUnitOf(lineHeight),
            overflow = if (d.isDefault(12)) TextOverflow.Clip else textOverflowOf(overflow),
            softWrap = if (d.isDefault(13)) true else softWrap,
            maxLines = if (d.isDefault(14)) Int.MAX_VALUE else maxLines,
            minLines = if (d.isDefault(15)) 1 else minLines,
            onTextLayout = if (d.isDefault(16)) null else onTextLayout,
            style = if (d.isDefault(17)) LocalTextStyle.current else style!!,
        )
    }, composer, 0)
}

/** material3 Icon(ImageVector, ...) (IconKt.Icon-ww6aTOc). */
fun M3Icon(
    imageVector: ImageVector, contentDescription: String?, modifier: Modifier?, tint: Long,
    composer: Composer, changed: Int, defaults: Int,
) {
    val d = defaults
    invokeComposable({
        Icon(
            imageVector, contentDescription,
            if (d.isDefault(2)) Modifier else modifier!!,
            if (d.isDefault(3)) LocalContentColor.current else colorOf(tint),
        )
    }, composer, 0)
}

/** foundation.layout.Spacer(modifier). */
fun SpacerBridge(modifier: Modifier, composer: Composer, changed: Int) =
    invokeComposable({ Spacer(modifier) }, composer, 0)

/** foundation Image(ImageBitmap, ...) (ImageKt.Image-5h-nEew). */
fun ImageBridge(
    bitmap: ImageBitmap, contentDescription: String?, modifier: Modifier?, alignment: Alignment?,
    contentScale: ContentScale?, alpha: Float, colorFilter: ColorFilter?, filterQuality: Int,
    composer: Composer, changed: Int, defaults: Int,
) {
    val d = defaults
    invokeComposable({
        Image(
            bitmap, contentDescription,
            modifier = if (d.isDefault(2)) Modifier else modifier!!,
            alignment = if (d.isDefault(3)) Alignment.Center else alignment!!,
            contentScale = if (d.isDefault(4)) ContentScale.Fit else contentScale!!,
            alpha = if (d.isDefault(5)) DefaultAlpha else alpha,
            colorFilter = if (d.isDefault(6)) null else colorFilter,
            filterQuality = if (d.isDefault(7)) DrawScope.DefaultFilterQuality else filterQualityOf(filterQuality),
        )
    }, composer, 0)
}

/** material3 CircularProgressIndicator(modifier, color, strokeWidth, trackColor, strokeCap, gapSize) (-4lLiAd8). */
fun CircularProgressIndicatorBridge(
    modifier: Modifier?, color: Long, strokeWidth: Float, trackColor: Long, strokeCap: Int, gapSize: Float,
    composer: Composer, changed: Int, defaults: Int,
) {
    val d = defaults
    invokeComposable({
        CircularProgressIndicator(
            modifier = if (d.isDefault(0)) Modifier else modifier!!,
            color = if (d.isDefault(1)) ProgressIndicatorDefaults.circularColor else colorOf(color),
            strokeWidth = if (d.isDefault(2)) ProgressIndicatorDefaults.CircularStrokeWidth else Dp(strokeWidth),
            trackColor = if (d.isDefault(3)) ProgressIndicatorDefaults.circularIndeterminateTrackColor else colorOf(trackColor),
            strokeCap = if (d.isDefault(4)) ProgressIndicatorDefaults.CircularIndeterminateStrokeCap else strokeCapOf(strokeCap),
            gapSize = if (d.isDefault(5)) ProgressIndicatorDefaults.CircularIndicatorTrackGapSize else Dp(gapSize),
        )
    }, composer, 0)
}

/** runtime DisposableEffect(key1, key2, effect). */
fun DisposableEffectBridge(
    key1: Any?, key2: Any?, effect: (DisposableEffectScope) -> DisposableEffectResult, composer: Composer, changed: Int,
) = invokeComposable({ DisposableEffect(key1, key2, effect) }, composer, 0)

/** runtime LaunchedEffect(key1, block). */
fun LaunchedEffectBridge(key1: Any?, block: suspend CoroutineScope.() -> Unit, composer: Composer, changed: Int) =
    invokeComposable({ LaunchedEffect(key1, block) }, composer, 0)

/** runtime.internal.rememberComposableLambda(key, tracked, block). */
fun rememberComposableLambdaBridge(key: Int, tracked: Boolean, block: Any, composer: Composer, changed: Int): ComposableLambda {
    val f: @Composable () -> ComposableLambda = { rememberComposableLambda(key, tracked, block) }
    return unsafeCast<(Composer, Int) -> ComposableLambda>(f).invoke(composer, 0)
}

/** runtime rememberUpdatedState(value). */
fun <T> rememberUpdatedStateBridge(value: T, composer: Composer, changed: Int): State<T> {
    val f: @Composable () -> State<T> = { rememberUpdatedState(value) }
    return unsafeCast<(Composer, Int) -> State<T>>(f).invoke(composer, 0)
}

/** foundation.layout.Row(modifier, horizontalArrangement, verticalAlignment) { content } with lowered content. */
fun RowBridge(
    modifier: Modifier, horizontalArrangement: Arrangement.Horizontal, verticalAlignment: Alignment.Vertical,
    composer: Composer, content: (RowScope, Composer, Int) -> Unit,
) = invokeComposable({
    Row(modifier, horizontalArrangement, verticalAlignment) { content(this, currentComposer, 0) }
}, composer, 0)

/** foundation.layout.Box(modifier, contentAlignment, propagateMinConstraints) { content } with lowered content. */
fun BoxBridge(
    modifier: Modifier, contentAlignment: Alignment, propagateMinConstraints: Boolean,
    composer: Composer, content: (BoxScope, Composer, Int) -> Unit,
) = invokeComposable({
    Box(modifier, contentAlignment, propagateMinConstraints) { content(this, currentComposer, 0) }
}, composer, 0)

/** Raw (packed Long) form of a TextUnit, as lowered code passes it to the bridges (inverse of textUnitOf). */
val TextUnit.packed: Long
    get() = when (type) {
        TextUnitType.Sp -> 0x1_0000_0000L
        TextUnitType.Em -> 0x2_0000_0000L
        else -> 0L
    } or (value.toRawBits().toLong() and 0xFFFFFFFFL)

/** Raw (Long) form of a Color, as lowered code passes it to the bridges (inverse of colorOf). */
val Color.packed: Long get() = value.toLong()

/** App controls.Button called with material3 Button's parameter list (onClick .. interactionSource, content);
 *  controls.Button has no elevation, border, contentPadding or interactionSource, so those always take its own. */
fun ButtonBridge(
    onClick: () -> Unit, modifier: Modifier?, enabled: Boolean, shape: androidx.compose.ui.graphics.Shape?,
    colors: androidx.compose.material3.ButtonColors?, elevation: Any?, border: Any?, contentPadding: Any?,
    interactionSource: Any?, content: Function3<RowScope, Composer, Int, Unit>, composer: Composer, changed: Int, defaults: Int,
) {
    val d = defaults
    invokeComposable({
        com.taltevex.app.ui.controls.Button(
            onClick,
            if (d.isDefault(1)) Modifier else modifier!!,
            if (d.isDefault(2)) true else enabled,
            if (d.isDefault(3)) androidx.compose.material3.ButtonDefaults.shape else shape!!,
            if (d.isDefault(4)) androidx.compose.material3.ButtonDefaults.buttonColors() else colors!!,
            content = unsafeCast(content),
        )
    }, composer, 0)
}

/** TextUnit -> raw (packed Long) form, the inverse of textUnitOf (for the fontSize/letterSpacing/lineHeight of M3Text). */
fun textUnitRaw(unit: TextUnit): Long {
    val type = when (unit.type) {
        androidx.compose.ui.unit.TextUnitType.Sp -> 0x1_0000_0000L
        androidx.compose.ui.unit.TextUnitType.Em -> 0x2_0000_0000L
        else -> 0L
    }
    return type or (unit.value.toRawBits().toLong() and 0xFFFFFFFFL)
}

/** App BrandLogo(size, modifier, compact) called lowered-style (BrandLogoKt.BrandLogo(..., composer, changed, defaults)). */
fun BrandLogoBridge(size: Dp, modifier: Modifier?, compact: Boolean, composer: Composer, changed: Int, defaults: Int) {
    val d = defaults
    invokeComposable({
        BrandLogo(size, if (d.isDefault(1)) Modifier else modifier!!, if (d.isDefault(2)) false else compact)
    }, composer, 0)
}
