package com.taltevex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Lambdas de la clase `ComposableSingletons$HubKt`.
 */
object HubComposables {
    /**
     * Wraps publicationRulesButton under key -1740879050, the same key later handed to
     * traceEventStart. The as cast fixes the exposed type to a function of RowScope, Composer and
     * Int.
     */
    val publicationRulesLambda: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-1740879050, false, { scope: RowScope, composer: Composer, changed: Int ->
            publicationRulesButton(scope, composer, changed)
        }) as (RowScope, Composer, Int) -> Unit

    @Composable
    private fun publicationRulesButton(
        scope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C56@3742L37:Hub.kt#8z7eud")
        // Keeps bits 0 and 4. Changed = 16 gives 16 and allows a skip. Changed = 20 also gives 16,
        // because the mask drops bit 2. Changed = 1 gives 1, so the first argument is true.
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                // The descriptive string is passed only inside this branch, so nothing reaches the
                // trace API while no trace is running.
                traceEventStart(
                    -1740879050,
                    changed,
                    -1,
                    "com.taltevex.app.ui.ComposableSingletons\$HubKt.lambda\$-1740879050.<anonymous> (Hub.kt:56)"
                )
            }
            // The label is the first argument. Every call in this object passes the same nulls,
            // zeros, false and three trailing integers, so only the label differs.
            androidx.compose.material3.an.a(
                "Publication rules & copyright",
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                6,
                0,
                262142
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Required whenever the body is not run: it moves the composer past this group, and
            // the content emitted before stays as it was.
            composer.skipToGroupEnd()
        }
    }

    /**
     * Distinct from ExportDialogComposables.cancelLambda despite sharing the name. This one lives
     * in this object under key -1237740173, and its trace label points at a different source
     * location.
     */
    val cancelLambda: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-1237740173, false, { scope: RowScope, composer: Composer, changed: Int ->
            cancelButton(scope, composer, changed)
        }) as (RowScope, Composer, Int) -> Unit

    @Composable
    private fun cancelButton(
        scope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C100@7106L14:Hub.kt#8z7eud")
        // Same 0x11 test as publicationRulesButton. For example, changed = 48 gives 16, because
        // bit 5 falls outside the mask, so a skip is allowed.
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1237740173,
                    changed,
                    -1,
                    "com.taltevex.app.ui.ComposableSingletons\$HubKt.lambda\$-1237740173.<anonymous> (Hub.kt:100)"
                )
            }
            androidx.compose.material3.an.a(
                "Cancel",
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                6,
                0,
                262142
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * First of the six lambdas without a RowScope. Its exposed type is (Composer, Int) -> Unit,
     * and its body tests changed with a different mask.
     */
    val reportRightsIssueLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(-309140324, false, { composer: Composer, changed: Int ->
            reportRightsIssueText(composer, changed)
        }) as (Composer, Int) -> Unit

    @Composable
    private fun reportRightsIssueText(
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C79@5179L27:Hub.kt#8z7eud")
        // Tests bits 0 and 1 against 2. Changed = 2 gives 2, so the first argument is false and a
        // skip is possible; changed = 6 also gives 2. Changed = 3 gives 3, and the body is asked
        // to run.
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -309140324,
                    changed,
                    -1,
                    "com.taltevex.app.ui.ComposableSingletons\$HubKt.lambda\$-309140324.<anonymous> (Hub.kt:79)"
                )
            }
            androidx.compose.material3.an.a(
                "Report rights issue",
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                6,
                0,
                262142
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping here leaves the "Report rights issue" text as it was last emitted.
            composer.skipToGroupEnd()
        }
    }

    /**
     * Key -894075567. Like the other plain lambdas, it reaches callers through an as cast to
     * (Composer, Int) -> Unit.
     */
    val yourNameLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(-894075567, false, { composer: Composer, changed: Int ->
            yourNameText(composer, changed)
        }) as (Composer, Int) -> Unit

    @Composable
    private fun yourNameText(
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C83@5590L45:Hub.kt#8z7eud")
        // Changed = 0 gives 0, which is not 2, so the first argument is true even though no bit is
        // set. The flags argument is then 0.
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -894075567,
                    changed,
                    -1,
                    "com.taltevex.app.ui.ComposableSingletons\$HubKt.lambda\$-894075567.<anonymous> (Hub.kt:83)"
                )
            }
            // Passes "Your name, authority and rights issue" in the same argument layout as every
            // other call here.
            androidx.compose.material3.an.a(
                "Your name, authority and rights issue",
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                6,
                0,
                262142
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Key 17629896 is reused by traceEventStart in contactEmailText, and both appear in the trace
     * label.
     */
    val contactEmailLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(17629896, false, { composer: Composer, changed: Int ->
            contactEmailText(composer, changed)
        }) as (Composer, Int) -> Unit

    @Composable
    private fun contactEmailText(
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C84@5801L21:Hub.kt#8z7eud")
        // Changed = 7 gives 3 under mask 0x3, so the body runs, and changed and 1 passes 1 as the
        // flags.
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    17629896,
                    changed,
                    -1,
                    "com.taltevex.app.ui.ComposableSingletons\$HubKt.lambda\$17629896.<anonymous> (Hub.kt:84)"
                )
            }
            androidx.compose.material3.an.a(
                "Contact email",
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                6,
                0,
                262142
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Key 1302692425; forwards to originalWorkText, which follows the same plain-lambda flow as
     * contactEmailText.
     */
    val originalWorkLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(1302692425, false, { composer: Composer, changed: Int ->
            originalWorkText(composer, changed)
        }) as (Composer, Int) -> Unit

    @Composable
    private fun originalWorkText(
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C85@5996L43:Hub.kt#8z7eud")
        // Changed = 10 gives 2, because bit 3 lies outside the mask, so the composer may skip this
        // group.
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1302692425,
                    changed,
                    -1,
                    "com.taltevex.app.ui.ComposableSingletons\$HubKt.lambda\$1302692425.<anonymous> (Hub.kt:85)"
                )
            }
            androidx.compose.material3.an.a(
                "Original work / supporting evidence",
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                6,
                0,
                262142
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Returns to the RowScope shape, so doneButton tests 0x11 against 16 rather than 0x3 against
     * 2.
     */
    val doneLambda: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(1226917637, false, { scope: RowScope, composer: Composer, changed: Int ->
            doneButton(scope, composer, changed)
        }) as (RowScope, Composer, Int) -> Unit

    @Composable
    private fun doneButton(
        scope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C130@9465L12:Hub.kt#8z7eud")
        // Changed = 17 gives 17 under mask 0x11, not 16, so the body runs with flags 1. Changed =
        // 16 instead permits a skip.
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1226917637,
                    changed,
                    -1,
                    "com.taltevex.app.ui.ComposableSingletons\$HubKt.lambda\$1226917637.<anonymous> (Hub.kt:130)"
                )
            }
            androidx.compose.material3.an.a(
                "Done",
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                6,
                0,
                262142
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Key 1080000458; wraps myReportsText, which carries the label "My reports & publication
     * notices".
     */
    val myReportsLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(1080000458, false, { composer: Composer, changed: Int ->
            myReportsText(composer, changed)
        }) as (Composer, Int) -> Unit

    @Composable
    private fun myReportsText(
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C109@7805L40:Hub.kt#8z7eud")
        // Same 0x3 test as the other plain lambdas. Changed = 1 gives 1, so the first argument is
        // true with flags 1.
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1080000458,
                    changed,
                    -1,
                    "com.taltevex.app.ui.ComposableSingletons\$HubKt.lambda\$1080000458.<anonymous> (Hub.kt:109)"
                )
            }
            androidx.compose.material3.an.a(
                "My reports & publication notices",
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                6,
                0,
                262142
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Key 912959051; a RowScope lambda like doneLambda, forwarding to appealButton with the label
     * "Appeal".
     */
    val appealLambda: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(912959051, false, { scope: RowScope, composer: Composer, changed: Int ->
            appealButton(scope, composer, changed)
        }) as (RowScope, Composer, Int) -> Unit

    @Composable
    private fun appealButton(
        scope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C117@8589L14:Hub.kt#8z7eud")
        // Changed = 0 gives 0 under mask 0x11, which differs from 16, so the body is asked to run
        // with flags 0.
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    912959051,
                    changed,
                    -1,
                    "com.taltevex.app.ui.ComposableSingletons\$HubKt.lambda\$912959051.<anonymous> (Hub.kt:117)"
                )
            }
            androidx.compose.material3.an.a(
                "Appeal",
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                6,
                0,
                262142
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Key 1321873983; the last plain lambda in the object, wrapping yourRightsText.
     */
    val yourRightsLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(1321873983, false, { composer: Composer, changed: Int ->
            yourRightsText(composer, changed)
        }) as (Composer, Int) -> Unit

    @Composable
    private fun yourRightsText(
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C121@8782L43:Hub.kt#8z7eud")
        // Changed = 14 gives 2, because bits 2 and 3 are dropped by the mask, so the first
        // argument is false and a skip is possible.
        if (composer.shouldExecute(changed and 0x3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1321873983,
                    changed,
                    -1,
                    "com.taltevex.app.ui.ComposableSingletons\$HubKt.lambda\$1321873983.<anonymous> (Hub.kt:121)"
                )
            }
            androidx.compose.material3.an.a(
                "Your rights and supporting evidence",
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                6,
                0,
                262142
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Key -1417946859; the last RowScope lambda, forwarding to submitAppealButton with the label
     * "Submit appeal".
     */
    val submitAppealLambda: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(-1417946859, false, { scope: RowScope, composer: Composer, changed: Int ->
            submitAppealButton(scope, composer, changed)
        }) as (RowScope, Composer, Int) -> Unit

    @Composable
    private fun submitAppealButton(
        scope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C126@9289L21:Hub.kt#8z7eud")
        // Changed = 81 gives 17, because bit 6 is dropped and bits 0 and 4 remain. That is not 16,
        // so the body runs with flags 1.
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1417946859,
                    changed,
                    -1,
                    "com.taltevex.app.ui.ComposableSingletons\$HubKt.lambda\$-1417946859.<anonymous> (Hub.kt:126)"
                )
            }
            androidx.compose.material3.an.a(
                "Submit appeal",
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                6,
                0,
                262142
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Taken when shouldExecute returns false; the composer passes over this group, and the
            // "Submit appeal" text emitted earlier is kept.
            composer.skipToGroupEnd()
        }
    }


}
