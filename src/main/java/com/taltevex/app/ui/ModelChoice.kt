package com.taltevex.app.ui

import androidx.compose.b.c_2
import androidx.compose.b.f.a
import androidx.compose.d.bX
import androidx.compose.d.bm
import androidx.compose.e.m_2
import kotlin.math.roundToInt

/** Rough megabyte figure for a byte count, e.g. "42 MB". */
internal fun Long.toMegabytesLabel(): String = "${(this / 1E06).roundToInt()} MB"

/** Small "★ Pro" pill wrapped in a hint saying the feature comes with the Pro plan. */
@androidx.compose.d.h
internal fun ProTag(
    p: ThemeColors,
    modifier: androidx.compose.e.s?,
    composer: androidx.compose.d.o,
    changed: Int,
    defaults: Int,
) {
    var tagModifier = modifier
    val restartComposer = composer.c(-816254910)
    androidx.compose.d.p.a(restartComposer, "C(ProTag)N(p,modifier)104@5978L346,104@5945L379:ModelChoice.kt#8z7eud")
    var dirty = changed
    // Each parameter has a two-bit slot in the changed mask: 4 means the value differs from last
    // time and 2 means it matches. p uses the low slot (mask 6), and modifier uses the 0x30 slot
    // (32 or 16).
    if ((changed and 6) == 0) {
        dirty = dirty or (if (restartComposer.b(p)) 4 else 2)
    }
    // Bit 2 of defaults means no modifier was passed. Its slot is then filled with 0x30 so that it
    // never counts as unchanged, and the default is built below.
    if ((defaults and 2) != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.b(tagModifier)) 32 else 16)
    }
    // (dirty and 0x13) equals 18 only when both slots read "same" (2 + 16) and bit 0 is clear.
    // Only in that case does the body go to the else branch.
    if (restartComposer.a((dirty and 0x13) != 18, dirty and 1)) {
        // The default must be applied here, before the content lambda captures tagModifier.
        // ProTagText dereferences it with !!.
        if ((defaults and 2) != 0) {
            // Default modifier: an 8dp gap on the start side.
            tagModifier = androidx.compose.b.f.ac.a(
                androidx.compose.e.s.b, androidx.compose.e.z.f.d(8), 0.0f, 0.0f, 0.0f, 14, null
            )
        }
        if (androidx.compose.d.p.b()) {
            androidx.compose.d.p.a(-816254910, dirty, -1, "com.taltevex.app.ui.ProTag (ModelChoice.kt:102)")
        }
        val shape = androidx.compose.b.k.h.a(50)
        // This copies the value into a val so the lambda captures the final modifier, not the var.
        val contentModifier = tagModifier
        HoverHint(
            "Comes with Lumora Pro", null,
            androidx.compose.d.d.g.a(837297591, true, { content: androidx.compose.d.o, contentChanged: Int ->
                ProTagText(contentModifier, shape, p, content, contentChanged)
            }, restartComposer, 54),
            restartComposer, 390, 2
        )
        if (androidx.compose.d.p.b()) {
            androidx.compose.d.p.c()
        }
    } else {
        restartComposer.n()
    }
    // The rebuild lambda passes changed or 1 so that bit 0 is set and the check at the top runs
    // the body again. The original defaults are also passed, so the default modifier is rebuilt.
    val scope: bm? = restartComposer.l()
    if (scope != null) {
        // This captures the resolved modifier. On a rerun, the default bit still replaces it with
        // the same 8dp start gap.
        val scopeModifier = tagModifier
        scope.a { next: androidx.compose.d.o, _: Int ->
            ProTag(p, scopeModifier, next, androidx.compose.d.aY.a(changed or 1), defaults)
        }
    }
}

/** Pro badge that opens the plan dialog for [feature] when clicked. */
@androidx.compose.d.h
internal fun PlanBadge(p: ThemeColors, feature: ProFeature, composer: androidx.compose.d.o, changed: Int) {
    val restartComposer = composer.c(-1719348573)
    androidx.compose.d.p.a(restartComposer, "C(PlanBadge)N(p,feature)114@6488L26,114@6475L39:ModelChoice.kt#8z7eud")
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = dirty or (if (restartComposer.b(p)) 4 else 2)
    }
    if ((changed and 0x30) == 0) {
        // The feature is compared by its ordinal, so only a different enum constant sets bit 32.
        dirty = dirty or (if (restartComposer.d(feature.ordinal)) 32 else 16)
    }
    if (restartComposer.a((dirty and 0x13) != 18, dirty and 1)) {
        if (androidx.compose.d.p.b()) {
            androidx.compose.d.p.a(-1719348573, dirty, -1, "com.taltevex.app.ui.PlanBadge (ModelChoice.kt:114)")
        }
        androidx.compose.d.p.a(restartComposer, 1268432317, "CC(remember):ModelChoice.kt#9igjgp")
        // The click handler is remembered and only rebuilt when the feature changes.
        val featureChanged = (dirty and 0x70) == 32
        val cached = restartComposer.t()
        val remembered: Any?
        if (!featureChanged && cached !== androidx.compose.d.o.a.a()) {
            remembered = cached
        } else {
            val handler: () -> Unit = { showPlanDialog(feature) }
            restartComposer.a(handler as Any)
            remembered = handler
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = remembered as () -> Unit
        androidx.compose.d.p.a(restartComposer)
        // 0xe and dirty forwards only p's slot, because onClick sits in the second slot of the
        // overload and the feature bits would not apply to it.
        PlanBadge(p, onClick, restartComposer, 0xe and dirty)
        if (androidx.compose.d.p.b()) {
            androidx.compose.d.p.c()
        }
    } else {
        restartComposer.n()
    }
    val scope: bm? = restartComposer.l()
    if (scope != null) {
        // The rebuild keeps the feature argument, so the remembered handler stays tied to the same
        // feature.
        scope.a { next: androidx.compose.d.o, _: Int ->
            PlanBadge(p, feature, next, androidx.compose.d.aY.a(changed or 1))
        }
    }
}

/** Clickable "★ Pro" pill: tinted, bordered and rounded, calling [onClick] when tapped. */
@androidx.compose.d.h
internal fun PlanBadge(p: ThemeColors, onClick: Function0<Unit>, composer: androidx.compose.d.o, changed: Int) {
    val restartComposer = composer.c(290682744)
    androidx.compose.d.p.a(restartComposer, "C(PlanBadge)N(p,onClick)119@6620L389:ModelChoice.kt#8z7eud")
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = dirty or (if (restartComposer.b(p)) 4 else 2)
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.c(onClick)) 32 else 16)
    }
    if (restartComposer.a((dirty and 0x13) != 18, dirty and 1)) {
        if (androidx.compose.d.p.b()) {
            androidx.compose.d.p.a(290682744, dirty, -1, "com.taltevex.app.ui.PlanBadge (ModelChoice.kt:117)")
        }
        val shape = androidx.compose.b.k.h.a(50)
        // The tint alpha is 0.14 and the border alpha is 0.5. Both are stronger than the
        // hover-only tag, which uses 0.1 and 0.35, so this pill reads as actionable.
        val tinted = c_2.a(
            androidx.compose.e.f.f.a(
                androidx.compose.b.f.ac.a(
                    androidx.compose.e.s.b, androidx.compose.e.z.f.d(8), 0.0f, 0.0f, 0.0f, 14, null
                ),
                shape
            ),
            androidx.compose.e.i.o.a(p.accent(), 0.14f, 0.0f, 0.0f, 0.0f, 14, null), null, 2, null
        )
        val clickable = androidx.compose.b.h.a(
            tinted, androidx.compose.e.z.f.d(1),
            androidx.compose.e.i.o.a(p.accent(), 0.5f, 0.0f, 0.0f, 0.0f, 14, null),
            shape
        ).handCursor().plainClickable(onClick = onClick)
        val horizontalPadding = androidx.compose.e.z.f.d(10)
        val padded = androidx.compose.b.f.ac.a(clickable, horizontalPadding, androidx.compose.e.z.f.d(5))
        val verticalAlignment = androidx.compose.e.e.a.k()
        // 384 is 0x180. Shifted right by 3 it gives 48, which masks to 0 in 0xe and 0x30 in 0x70,
        // so the measure policy receives 0x30.
        val rowChanged = 384
        androidx.compose.d.p.a(
            restartComposer, 844473419,
            "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo"
        )
        val measurePolicy = androidx.compose.b.f.aq.a(
            a.a.a(), verticalAlignment, restartComposer,
            (0xe and (rowChanged shr 3)) or (0x70 and (rowChanged shr 3))
        )
        androidx.compose.d.p.a(
            restartComposer, -1159599143,
            "CC(Layout)N(content,modifier,measurePolicy)81@3355L27,84@3521L415:Layout.kt#80mrfh"
        )
        val compositeKeyHash = androidx.compose.d.j.c(restartComposer, 0).hashCode()
        val localMap = restartComposer.u()
        val materialized = m_2.a(restartComposer, padded)
        val factory = androidx.compose.e.p.g.a.a()
        androidx.compose.d.p.a(
            restartComposer, -553112988,
            "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp"
        )
        if (restartComposer.a() !is androidx.compose.d.c) {
            androidx.compose.d.j.a()
        }
        restartComposer.p()
        if (restartComposer.b()) {
            restartComposer.a(factory)
        } else {
            restartComposer.q()
        }
        val updater = bX.c(restartComposer)
        bX.a(updater, measurePolicy, androidx.compose.e.p.g.a.e())
        bX.a(updater, localMap, androidx.compose.e.p.g.a.d())
        bX.a(updater, Integer.valueOf(compositeKeyHash), androidx.compose.e.p.g.a.f())
        bX.a(updater, androidx.compose.e.p.g.a.g())
        bX.a(updater, materialized, androidx.compose.e.p.g.a.c())
        androidx.compose.d.p.a(restartComposer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
        androidx.compose.d.p.a(restartComposer, 2103879447, "C123@6927L80:ModelChoice.kt#8z7eud")
        // The label is 12sp here and 11sp in the plain tag.
        androidx.compose.material3.an.a(
            "★ Pro", null, p.accent(), null, androidx.compose.e.z.u.a(12), null,
            androidx.compose.e.y.a.u.a.f(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            restartComposer, 1597446, 0, 262058
        )
        // These closing calls pair off the open calls above in reverse order, so the count must
        // stay matched if any step is added or removed.
        androidx.compose.d.p.a(restartComposer)
        androidx.compose.d.p.a(restartComposer)
        restartComposer.r()
        androidx.compose.d.p.a(restartComposer)
        androidx.compose.d.p.a(restartComposer)
        androidx.compose.d.p.a(restartComposer)
        if (androidx.compose.d.p.b()) {
            androidx.compose.d.p.c()
        }
    } else {
        restartComposer.n()
    }
    val scope: bm? = restartComposer.l()
    if (scope != null) {
        scope.a { next: androidx.compose.d.o, _: Int ->
            PlanBadge(p, onClick, next, androidx.compose.d.aY.a(changed or 1))
        }
    }
}

/**
 * Content of the Pro tag: a tinted, bordered pill with the "★ Pro" label.
 */
@androidx.compose.d.h
private fun ProTagText(
    modifier: androidx.compose.e.s?,
    shape: androidx.compose.b.k.g,
    p: ThemeColors,
    composer: androidx.compose.d.o,
    changed: Int,
): Unit {
    androidx.compose.d.p.a(composer, "C105@5988L330:ModelChoice.kt#8z7eud")
    // With only one slot, (changed and 3) == 2 together with bit 0 clear is the only case that
    // skips the body.
    if (composer.a((changed and 3) != 2, changed and 1)) {
        if (androidx.compose.d.p.b()) {
            androidx.compose.d.p.a(837297591, changed, -1, "com.taltevex.app.ui.ProTag.<anonymous> (ModelChoice.kt:105)")
        }
        // The modifier must be non-null. ProTag always passes either the caller's modifier or its
        // built default.
        val tinted = c_2.a(
            androidx.compose.e.f.f.a(modifier!!, shape),
            androidx.compose.e.i.o.a(p.accent(), 0.1f, 0.0f, 0.0f, 0.0f, 14, null), null, 2, null
        )
        val bordered = androidx.compose.b.h.a(
            tinted, androidx.compose.e.z.f.d(1),
            androidx.compose.e.i.o.a(p.accent(), 0.35f, 0.0f, 0.0f, 0.0f, 14, null),
            shape
        )
        val horizontalPadding = androidx.compose.e.z.f.d(8)
        val padded = androidx.compose.b.f.ac.a(bordered, horizontalPadding, androidx.compose.e.z.f.d(3))
        val verticalAlignment = androidx.compose.e.e.a.k()
        val rowChanged = 384
        androidx.compose.d.p.a(
            composer, 844473419,
            "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo"
        )
        val measurePolicy = androidx.compose.b.f.aq.a(
            a.a.a(), verticalAlignment, composer,
            (0xe and (rowChanged shr 3)) or (0x70 and (rowChanged shr 3))
        )
        androidx.compose.d.p.a(
            composer, -1159599143,
            "CC(Layout)N(content,modifier,measurePolicy)81@3355L27,84@3521L415:Layout.kt#80mrfh"
        )
        val compositeKeyHash = androidx.compose.d.j.c(composer, 0).hashCode()
        val localMap = composer.u()
        val materialized = m_2.a(composer, padded)
        val factory = androidx.compose.e.p.g.a.a()
        androidx.compose.d.p.a(
            composer, -553112988,
            "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp"
        )
        if (composer.a() !is androidx.compose.d.c) {
            androidx.compose.d.j.a()
        }
        composer.p()
        if (composer.b()) {
            composer.a(factory)
        } else {
            composer.q()
        }
        val updater = bX.c(composer)
        bX.a(updater, measurePolicy, androidx.compose.e.p.g.a.e())
        bX.a(updater, localMap, androidx.compose.e.p.g.a.d())
        bX.a(updater, Integer.valueOf(compositeKeyHash), androidx.compose.e.p.g.a.f())
        bX.a(updater, androidx.compose.e.p.g.a.g())
        bX.a(updater, materialized, androidx.compose.e.p.g.a.c())
        androidx.compose.d.p.a(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
        androidx.compose.d.p.a(composer, -1779237256, "C108@6236L80:ModelChoice.kt#8z7eud")
        androidx.compose.material3.an.a(
            "★ Pro", null, p.accent(), null, androidx.compose.e.z.u.a(11), null,
            androidx.compose.e.y.a.u.a.f(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer, 1597446, 0, 262058
        )
        androidx.compose.d.p.a(composer)
        androidx.compose.d.p.a(composer)
        composer.r()
        androidx.compose.d.p.a(composer)
        androidx.compose.d.p.a(composer)
        androidx.compose.d.p.a(composer)
        if (androidx.compose.d.p.b()) {
            androidx.compose.d.p.c()
        }
    } else {
        composer.n()
    }
    return Unit
}

private fun showPlanDialog(feature: ProFeature) {
    PlanDialog.show(feature)
}
