/*
 * Provides two shared composable lambdas, one for "Try again" and one for "Go to my library". Each
 * passes its label and the composer as arguments to androidx.compose.material3.an.a. Each property
 * wraps its private function once, at object initialization, and casts the wrapper with as to a
 * (RowScope, Composer, Int) function type. On invocation, the function records source information
 * and runs its body only when the composer agrees. The body is bracketed by trace start and end
 * events while a trace is in progress.
 */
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
 * Lambdas de la clase `ComposableSingletons$GuestExperienceKt`.
 */
object GuestExperienceComposables {
    /**
     * As a val in an object, the as cast runs once during initialization. Every later read reuses
     * that instance, so callers always receive the same reference.
     */
    val tryAgainLambda: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(277230145, false, { scope: RowScope, composer: Composer, changed: Int ->
            tryAgainButton(scope, composer, changed)
        }) as (RowScope, Composer, Int) -> Unit

    @Composable
    private fun tryAgainButton(
        scope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C76@4848L17:GuestExperience.kt#8z7eud")
        // With changed = 18, 18 and 0x11 is 16, so the first argument is false and the composer
        // may skip. With changed = 0 the result is 0, which differs from 16, and the body is asked
        // to run.
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    277230145,
                    changed,
                    -1,
                    "com.taltevex.app.ui.ComposableSingletons\$GuestExperienceKt.lambda\$277230145.<anonymous> (GuestExperience.kt:76)"
                )
            }
            // Receives the label first and the composer near the end; the nulls, zeros and
            // trailing integers match those in goToLibraryButton.
            androidx.compose.material3.an.a(
                "Try again",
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
     * The key 2044472078 reappears as the first argument to traceEventStart in goToLibraryButton,
     * so both values refer to this lambda.
     */
    val goToLibraryLambda: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(2044472078, false, { scope: RowScope, composer: Composer, changed: Int ->
            goToLibraryButton(scope, composer, changed)
        }) as (RowScope, Composer, Int) -> Unit

    @Composable
    private fun goToLibraryButton(
        scope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C77@4942L24:GuestExperience.kt#8z7eud")
        // Same test as in tryAgainButton: only bits 0 and 4 of changed decide, and changed and 1
        // is passed as the flags.
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2044472078,
                    changed,
                    -1,
                    "com.taltevex.app.ui.ComposableSingletons\$GuestExperienceKt.lambda\$2044472078.<anonymous> (GuestExperience.kt:77)"
                )
            }
            androidx.compose.material3.an.a(
                "Go to my library",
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
            // Reached when the composer declines to run; it moves past this group, and the content
            // emitted earlier is kept.
            composer.skipToGroupEnd()
        }
    }


}
