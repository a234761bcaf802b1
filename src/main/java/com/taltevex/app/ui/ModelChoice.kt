/*
 * Formats byte counts as rounded megabyte labels and draws two "★ Pro" pills in the accent colour:
 * a passive tag inside a hover hint and a clickable badge that hands a ProFeature to
 * ProOfferState. Each drawing function takes an explicit Composer and a changed bit mask. It opens
 * a restart group, works out dirty flags for its inputs, and skips its body when nothing changed.
 * On exit it registers a lambda that re-runs it with the same arguments. PlanBadge taking a
 * feature remembers a click handler and passes it to the PlanBadge overload taking onClick, and
 * ProTag draws its pill through ProTagText.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package com.taltevex.app.ui

import kotlin.math.roundToInt
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ScopeUpdateScope
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Rough megabyte figure for a byte count, e.g. "42 MB". */
internal fun Long.toMegabytesLabel(): String = "${(this / 1E06).roundToInt()} MB"

/** Small "★ Pro" pill wrapped in a hint saying the feature comes with the Pro plan. */
internal fun ProTag(
    p: ThemeColors,
    modifier: Modifier?,
    composer: Composer,
    changed: Int,
    defaults: Int,
) {
    var tagModifier = modifier
    val restartComposer = composer.startRestartGroup(-816254910)
    sourceInformation(restartComposer, "C(ProTag)N(p,modifier)104@5978L346,104@5945L379:ModelChoice.kt#8z7eud")
    var dirty = changed
    // If the caller's mask gives no state for p, the composer is asked, and 4 (changed) or 2
    // (same) is recorded in the low slot.
    if ((changed and 6) == 0) {
        dirty = dirty or (if (restartComposer.changed(p)) 4 else 2)
    }
    // Bit 2 of defaults means the modifier was omitted; 0x30 ANDed with the skip mask 0x13 leaves
    // only 0x10, so a defaulted modifier never forces a re-run.
    if ((defaults and 2) != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.changed(tagModifier)) 32 else 16)
    }
    // Example: p recorded as 2 and modifier as 16 give (dirty and 0x13) == 18, so the body is
    // skipped unless the low bit is set.
    if (restartComposer.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
        if ((defaults and 2) != 0) {
            // Default modifier: an 8dp gap on the start side.
            tagModifier = Modifier.padding(start = 8.dp)
        }
        if (isTraceInProgress()) {
            traceEventStart(-816254910, dirty, -1, "com.taltevex.app.ui.ProTag (ModelChoice.kt:102)")
        }
        val shape = RoundedCornerShape(50)
        // The modifier is copied into a val here, after any default has been applied, so the
        // content lambda gets that value.
        val contentModifier = tagModifier
        val tag = rememberComposableLambdaBridge(837297591, true, { content: Composer, contentChanged: Int ->
            ProTagText(contentModifier, shape, p, content, contentChanged)
        }, restartComposer, 54)
        // The pill is passed as the slot content of HoverHint, so hovering shows the plan hint
        // around it.
        invokeComposable({ HoverHint("Comes with Lumora Pro") { Slot(unsafeCast<Function2<Composer, Int, Unit>>(tag)) } }, restartComposer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    } else {
        restartComposer.skipToGroupEnd()
    }
    // A null scope means nothing read during this run can trigger recomposition, so no re-run
    // lambda is registered.
    val scope: ScopeUpdateScope? = restartComposer.endRestartGroup()
    if (scope != null) {
        val scopeModifier = tagModifier
        scope.updateScope { next: Composer, _: Int ->
            ProTag(p, scopeModifier, next, updateChangedFlags(changed or 1), defaults)
        }
    }
}

/** Pro badge that opens the plan dialog for [feature] when clicked. */
internal fun PlanBadge(p: ThemeColors, feature: ProFeature, composer: Composer, changed: Int) {
    val restartComposer = composer.startRestartGroup(-1719348573)
    sourceInformation(restartComposer, "C(PlanBadge)N(p,feature)114@6488L26,114@6475L39:ModelChoice.kt#8z7eud")
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = dirty or (if (restartComposer.changed(p)) 4 else 2)
    }
    if ((changed and 0x30) == 0) {
        // The feature is compared by ordinal, so it counts as changed only when its ordinal
        // differs.
        dirty = dirty or (if (restartComposer.changed(feature.ordinal)) 32 else 16)
    }
    if (restartComposer.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
        if (isTraceInProgress()) {
            traceEventStart(-1719348573, dirty, -1, "com.taltevex.app.ui.PlanBadge (ModelChoice.kt:114)")
        }
        sourceInformationMarkerStart(restartComposer, 1268432317, "CC(remember):ModelChoice.kt#9igjgp")
        // The click handler is remembered and only rebuilt when the feature changes.
        val featureChanged = (dirty and 0x70) == 32
        val cached = restartComposer.rememberedValue()
        val remembered: Any?
        if (!featureChanged && cached !== Composer.Empty) {
            remembered = cached
        } else {
            val handler: () -> Unit = { showPlanDialog(feature) }
            restartComposer.updateRememberedValue(handler as Any)
            remembered = handler
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = remembered as () -> Unit
        sourceInformationMarkerEnd(restartComposer)
        // Only p's bits (0xe) are forwarded, so the inner overload checks onClick itself with
        // changedInstance.
        PlanBadge(p, onClick, restartComposer, 0xe and dirty)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    } else {
        restartComposer.skipToGroupEnd()
    }
    val scope: ScopeUpdateScope? = restartComposer.endRestartGroup()
    if (scope != null) {
        scope.updateScope { next: Composer, _: Int ->
            PlanBadge(p, feature, next, updateChangedFlags(changed or 1))
        }
    }
}

/** Clickable "★ Pro" pill: tinted, bordered and rounded, calling [onClick] when tapped. */
internal fun PlanBadge(p: ThemeColors, onClick: Function0<Unit>, composer: Composer, changed: Int) {
    val restartComposer = composer.startRestartGroup(290682744)
    sourceInformation(restartComposer, "C(PlanBadge)N(p,onClick)119@6620L389:ModelChoice.kt#8z7eud")
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = dirty or (if (restartComposer.changed(p)) 4 else 2)
    }
    if ((changed and 0x30) == 0) {
        // onClick is compared by instance, so the remembered handler from the feature overload
        // keeps this badge skippable.
        dirty = dirty or (if (restartComposer.changedInstance(onClick)) 32 else 16)
    }
    if (restartComposer.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
        if (isTraceInProgress()) {
            traceEventStart(290682744, dirty, -1, "com.taltevex.app.ui.PlanBadge (ModelChoice.kt:117)")
        }
        val shape = RoundedCornerShape(50)
        // The clip comes before the background, so the 14% accent tint fills only the pill shape.
        // The 8dp start gap is fixed here, not taken from a parameter.
        val tinted = Modifier.padding(start = 8.dp).clip(shape).background(p.accent().copy(alpha = 0.14f))
        val clickable = tinted.border(1.dp, p.accent().copy(alpha = 0.5f), shape).handCursor().plainClickable(onClick = onClick)
        val horizontalPadding = 10.dp
        val padded = clickable.padding(horizontal = horizontalPadding, vertical = 5.dp)
        val verticalAlignment = Alignment.CenterVertically
        RowBridge(padded, Arrangement.Start, verticalAlignment, restartComposer) { _, restartComposer, _ ->
            sourceInformationMarkerStart(restartComposer, 2103879447, "C123@6927L80:ModelChoice.kt#8z7eud")
            // The label is 12sp SemiBold text in the full accent colour. The remaining arguments
            // are left at their defaults.
            M3Text(
                "★ Pro", null, p.accent().packed, null, 12.sp.packed, null,
                FontWeight.SemiBold, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                restartComposer, 1597446, 0, 262058
            )
            sourceInformationMarkerEnd(restartComposer)
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    } else {
        restartComposer.skipToGroupEnd()
    }
    val scope: ScopeUpdateScope? = restartComposer.endRestartGroup()
    if (scope != null) {
        scope.updateScope { next: Composer, _: Int ->
            PlanBadge(p, onClick, next, updateChangedFlags(changed or 1))
        }
    }
}

/**
 * Content of the Pro tag: a tinted, bordered pill with the "★ Pro" label.
 */
private fun ProTagText(
    modifier: Modifier?,
    shape: RoundedCornerShape,
    p: ThemeColors,
    composer: Composer,
    changed: Int,
): Unit {
    sourceInformation(composer, "C105@5988L330:ModelChoice.kt#8z7eud")
    // This has no restart group of its own: it runs inside the composable lambda created in ProTag
    // and skips when the mask marks that lambda's call as unchanged.
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
        if (isTraceInProgress()) {
            traceEventStart(837297591, changed, -1, "com.taltevex.app.ui.ProTag.<anonymous> (ModelChoice.kt:105)")
        }
        // The modifier must be non-null here. ProTag supplies an 8dp start-padding default only
        // when bit 2 of defaults is set. The tint (10%) and border (35%) are lighter than the
        // clickable badge's.
        val tinted = modifier!!.clip(shape).background(p.accent().copy(alpha = 0.1f))
        val bordered = tinted.border(1.dp, p.accent().copy(alpha = 0.35f), shape)
        val horizontalPadding = 8.dp
        val padded = bordered.padding(horizontal = horizontalPadding, vertical = 3.dp)
        val verticalAlignment = Alignment.CenterVertically
        RowBridge(padded, Arrangement.Start, verticalAlignment, composer) { _, composer, _ ->
            sourceInformationMarkerStart(composer, -1779237256, "C108@6236L80:ModelChoice.kt#8z7eud")
            M3Text(
                "★ Pro", null, p.accent().packed, null, 11.sp.packed, null,
                FontWeight.SemiBold, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                composer, 1597446, 0, 262058
            )
            sourceInformationMarkerEnd(composer)
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    } else {
        composer.skipToGroupEnd()
    }
    return Unit
}

/**
 * This is the click action stored by PlanBadge: it hands the feature to ProOfferState.select.
 */
private fun showPlanDialog(feature: ProFeature) {
    ProOfferState.select(feature)
}
